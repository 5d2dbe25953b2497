/*
 * Shows a searchable list of site names, one row_site row per RMLinkedWithFO_Model. Two lists are
 * kept: list is the full set given to the constructor, and filteredlist is what binding and
 * counting read. getFilter returns a Filter that keeps the sites whose name starts with the typed
 * text, ignoring case. On publish it replaces filteredlist and redraws the list. Tapping a site
 * name calls onclick1 with the position, the site name and the site id.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.RMLinkedWithFO_Model;

import java.util.ArrayList;
import java.util.List;

public class RMViewSiteLinkedWithFOAdapter extends RecyclerView.Adapter<RMViewSiteLinkedWithFOAdapter.RMViewSiteLinkedWithFOAdapter_ViewHolder> implements Filterable {
    private Context mCtx;
    private List<RMLinkedWithFO_Model> list;
    /**
     * Starts as the same object as list, so every site shows until a filter runs.
     */
    private List<RMLinkedWithFO_Model> filteredlist;
    public onclick1 onclick12;

    public RMViewSiteLinkedWithFOAdapter(Context mCtx, List<RMLinkedWithFO_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.filteredlist = list;
        this.onclick12 = onclick12;
    }


    @Override
    public RMViewSiteLinkedWithFOAdapter_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_site, parent, false);
        return new RMViewSiteLinkedWithFOAdapter_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RMViewSiteLinkedWithFOAdapter_ViewHolder holder, final int position) {

        RMLinkedWithFO_Model fo = filteredlist.get(position);

        holder.tvSite.setText(fo.getSiteName());

        holder.tvSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position indexes filteredlist and can differ from the row's index in the
                // full list, but the name and id come from the captured model and so always match
                // the tapped row.
                onclick12.action(position, fo.getSiteName(), fo.getSiteId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredlist.size();
    }


    class RMViewSiteLinkedWithFOAdapter_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSite;

        public RMViewSiteLinkedWithFOAdapter_ViewHolder(View itemView) {
            super(itemView);

            tvSite = itemView.findViewById(R.id.tvSite);

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                List<RMLinkedWithFO_Model> found;
                // An empty key returns the full list, which restores every row.
                if (Key.isEmpty()) {
                    found = list;
                } else {
                    List<RMLinkedWithFO_Model> lstFiltered = new ArrayList<>();
                    for (RMLinkedWithFO_Model row : list) {
                        // Prefix match that ignores case: key "ab" matches "Abbey Road" but not
                        // "The Abbey". Both strings are lower-cased with the default locale on
                        // each comparison.
                        if (row.getSiteName().toLowerCase().startsWith(Key.toLowerCase())) {
                            lstFiltered.add(row);
                        }
                    }

                    // Filter runs performFiltering on a worker thread, so filteredlist, which the
                    // list shows, is assigned only in publishResults on the main thread.
                    found = lstFiltered;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredlist = (ArrayList<RMLinkedWithFO_Model>) filterResults.values;
                // notifyDataSetChanged rebinds every row, because the new list may differ from the
                // old one in any way.
                notifyDataSetChanged();
            }
        };
    }

    public interface onclick1 {
        /**
         * Receives the position in the shown list and the tapped site's name and id.
         */
        void action(int position, String sitename, String siteid);
    }
}
