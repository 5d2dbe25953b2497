/*
 * Shows a numbered list of FOs with their report counts, one row per RMAccumulatedReport_Model,
 * inflated from row_rmaccumulatedreport. The view holder looks up its three text views once.
 * onBindViewHolder fills them from the list element at the row's position. Tapping the count calls
 * the constructor's onclick1 with the position, the fixed task "click", and the row's site id and
 * URN.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.RMAccumulatedReport_Model;

import java.util.List;

public class RMAccumulatedReport_Adpater extends RecyclerView.Adapter<RMAccumulatedReport_Adpater.RMAccumulatedReport_ViewHolder> {
    private Context mCtx;
    private List<RMAccumulatedReport_Model> list;
    public onclick1 onclick12;

    public RMAccumulatedReport_Adpater(Context mCtx, List<RMAccumulatedReport_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }


    @Override
    public RMAccumulatedReport_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_rmaccumulatedreport, parent, false);
        return new RMAccumulatedReport_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RMAccumulatedReport_ViewHolder holder, final int position) {

        final RMAccumulatedReport_Model fo = list.get(position);

        holder.tvFOName.setText(fo.getFoname());
        // The serial number is 1-based, so position 2 shows "3".
        holder.tvSrno.setText(String.valueOf(position + 1));
        // The count is passed straight to setText, so the getter must return text and not an int
        // resource id.
        holder.tvNoOfVisits.setText(fo.getNoofreports());

        holder.tvNoOfVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task argument is always "click" in this adapter, and the site id and URN are
                // read from the bound model.
                onclick12.action(position, "click", fo.getSiteid(), fo.getUrn());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class RMAccumulatedReport_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSrno, tvNoOfVisits, tvFOName;

        public RMAccumulatedReport_ViewHolder(View itemView) {
            super(itemView);

            tvSrno = itemView.findViewById(R.id.tvSrno);
            tvNoOfVisits = itemView.findViewById(R.id.tvNoOfVisits);
            tvFOName = itemView.findViewById(R.id.tvFOName);

        }
    }

    public interface onclick1 {
        /**
         * Receives the position, the task tag, and the row's site id and URN.
         */
        void action(int position, String task, String siteID, String urn);
    }
}
