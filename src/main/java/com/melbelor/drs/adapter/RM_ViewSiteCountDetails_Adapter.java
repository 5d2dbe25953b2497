/*
 * Shows a list of RmSiteDetails_Model as rows of the report-count layout and passes each tap to
 * the onclick1 callback given at construction. The adapter uses the caller's list object itself,
 * so the caller changes that list and then notifies the adapter. Every bind creates a new listener
 * that carries that bind's position and site.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.RmSiteDetails_Model;

import java.util.List;

/**
 * Shows the sites an FO visited in one month, each with its number of reports. Tapping a row sends
 * "click" with the row's site id and site name.
 */
public class RM_ViewSiteCountDetails_Adapter extends RecyclerView.Adapter<RM_ViewSiteCountDetails_Adapter.RM_ViewSiteCountDetails_ViewHolder> {
    private Context mCtx;
    /**
     * Only the reference is stored, so later changes to the caller's list show up after a notify
     * call.
     */
    private List<RmSiteDetails_Model> list;
    public onclick1 onclick12;

    public RM_ViewSiteCountDetails_Adapter(Context mCtx, List<RmSiteDetails_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }


    @Override
    public RM_ViewSiteCountDetails_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same row as the FO report counts: serial number, name, count.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_rmaccumulatedreport, parent, false);
        return new RM_ViewSiteCountDetails_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RM_ViewSiteCountDetails_ViewHolder holder, final int position) {

        final RmSiteDetails_Model site = list.get(position);

        // Numbering starts at one; the row at position 0 shows "1".
        holder.tvSrno.setText(String.valueOf(position + 1));
        holder.tvSiteName.setText(site.getSiteName());
        holder.tvNoOfReports.setText(site.getNoofreports());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value at bind time, captured by the listener; the callback gets
                // it together with this row's site id and name.
                onclick12.action(position, "click", site.getSiteId(), site.getSiteName());
            }
        };
        holder.itemView.setOnClickListener(listener);
        // The count text gets the same listener, so tapping the count and tapping the rest of the
        // row both reach the callback.
        holder.tvNoOfReports.setOnClickListener(listener);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class RM_ViewSiteCountDetails_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSrno, tvSiteName, tvNoOfReports;

        public RM_ViewSiteCountDetails_ViewHolder(View itemView) {
            super(itemView);

            tvSrno = itemView.findViewById(R.id.tvSrno);
            // The shared layout's ids hold the site name and the report count here.
            tvSiteName = itemView.findViewById(R.id.tvFOName);
            tvNoOfReports = itemView.findViewById(R.id.tvNoOfVisits);

        }
    }

    public interface onclick1 {
        void action(int position, String action, String siteId, String siteName);
    }
}
