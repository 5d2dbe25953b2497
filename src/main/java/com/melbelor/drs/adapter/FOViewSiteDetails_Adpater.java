/*
 * Shows one row per ViewSiteDetails_Model, giving the FO name, post, entry date and remarks,
 * inflated from row_foviewsitedetails. The view holder finds the row's views once.
 * onBindViewHolder fills them from the list element at the row's position and hides the name line
 * when the name is empty. Tapping the images text passes the row's position and the entry's own
 * serial number to the onclick1 callback supplied at construction.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.ViewSiteDetails_Model;

import java.util.List;

public class FOViewSiteDetails_Adpater extends RecyclerView.Adapter<FOViewSiteDetails_Adpater.FOViewSiteDetailsViewHolder> {
    private Context mCtx;
    /**
     * Read directly on every bind and count, so a change made by the caller needs an adapter
     * notify.
     */
    private List<ViewSiteDetails_Model> list;
    public onclick1 onclick12;

    public FOViewSiteDetails_Adpater(Context mCtx, List<ViewSiteDetails_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }

    @Override
    public FOViewSiteDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_foviewsitedetails, parent, false);
        return new FOViewSiteDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FOViewSiteDetailsViewHolder holder, final int position) {

        final ViewSiteDetails_Model product = list.get(position);

        // getFoFullName must not be null, because length() is called on it. An empty name hides
        // the name line (a recycled row may have shown another entry's name).
        if (product.getFoFullName().length() != 0) {
            holder.tvFOName.setText(product.getFoFullName());
            // Visibility is set back to VISIBLE explicitly, because this holder may have been set
            // to GONE by the else branch in an earlier binding.
            holder.tvFOName.setVisibility(View.VISIBLE);
        } else {
            holder.tvFOName.setVisibility(View.GONE);
        }

        holder.tvPost.setText(product.getPostname());
        holder.tvDateTime.setText(product.getEntrydate());
        // The remark is appended after a fixed label by string concatenation, so a null remark
        // shows as "Remarks : null".
        holder.tvRemarks.setText("Remarks : " + product.getRemarks());

        holder.tvViewImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task string carries the entry's getSrno value from the model, not the
                // position-based number, so the receiver can identify the entry directly.
                String data = product.getSrno();
                onclick12.action(position, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class FOViewSiteDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView tvDateTime, tvFOName, tvRemarks, tvPost, tvViewImages;
        LinearLayout llMain;

        public FOViewSiteDetailsViewHolder(View itemView) {
            super(itemView);

            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvFOName = itemView.findViewById(R.id.tvFOName);
            tvRemarks = itemView.findViewById(R.id.tvRemarks);
            tvPost = itemView.findViewById(R.id.tvPost);
            tvViewImages = itemView.findViewById(R.id.tvViewImages);
            llMain = itemView.findViewById(R.id.llMain);

        }
    }


    /**
     * Receives the row position and the entry's serial number.
     */
    public interface onclick1 {
        void action(int position, String task);
    }
}
