/*
 * Shows a numbered report with one row per RMAccumulatedReportFor3Month_Model: the FO's full name
 * and three visit counts, one per month column, inflated from row_3monthreport. The view holder
 * looks up the row's views once. onBindViewHolder fills them from the list element at the row's
 * position and makes each count tappable. A tap calls the constructor's onclick1 with the
 * position, the column key, a month number and the row's FO URN, so the receiver can load the
 * visits behind that count.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.RMAccumulatedReportFor3Month_Model;

import java.util.List;

public class RM3MonthAccumulatedReport_Adpater extends RecyclerView.Adapter<RM3MonthAccumulatedReport_Adpater.RM3AccumulatedReport_ViewHolder> {
    private Context mCtx;
    /**
     * Read directly on every bind and count, so changes to it need an adapter notify.
     */
    private List<RMAccumulatedReportFor3Month_Model> list;
    public onclick1 onclick12;

    public RM3MonthAccumulatedReport_Adpater(Context mCtx, List<RMAccumulatedReportFor3Month_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }


    @Override
    public RM3AccumulatedReport_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_3monthreport, parent, false);
        return new RM3AccumulatedReport_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RM3AccumulatedReport_ViewHolder holder, final int position) {

        final RMAccumulatedReportFor3Month_Model fo = list.get(position);

        holder.tvFOName.setText(fo.getFullname());
        // The serial number is 1-based: position 0 shows "1".
        holder.tvSrno.setText(String.valueOf(position + 1));
        // The counts are passed straight to setText, so each getter must return text; an int would
        // be taken as a string resource id.
        holder.tvNoOfVisitsM1.setText(fo.getM1());
        holder.tvNoOfVisitsM2.setText(fo.getM2());
        holder.tvNoOfVisitsM3.setText(fo.getM3());

        holder.tvNoOfVisitsM1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month number runs opposite to the column: m1 sends "3", m2 sends "2" and m3
                // sends "1".
                onclick12.action(position, "m1", "3", fo.getFourn());
            }
        });

        holder.tvNoOfVisitsM2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The middle column sends "2" in both orderings.
                onclick12.action(position, "m2", "2", fo.getFourn());
            }
        });

        holder.tvNoOfVisitsM3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last column sends "1" together with the same FO URN that the other two
                // columns send.
                onclick12.action(position, "m3", "1", fo.getFourn());
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class RM3AccumulatedReport_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSrno, tvNoOfVisitsM1, tvNoOfVisitsM2, tvNoOfVisitsM3, tvFOName, tvSiteName;

        public RM3AccumulatedReport_ViewHolder(View itemView) {
            super(itemView);

            tvSrno = itemView.findViewById(R.id.tvSrno);
            tvNoOfVisitsM1 = itemView.findViewById(R.id.tvNoOfVisitsM1);
            tvNoOfVisitsM2 = itemView.findViewById(R.id.tvNoOfVisitsM2);
            tvNoOfVisitsM3 = itemView.findViewById(R.id.tvNoOfVisitsM3);
            tvFOName = itemView.findViewById(R.id.tvFOName);
            tvSiteName = itemView.findViewById(R.id.tvSiteName);

        }
    }

    /**
     * monthno names the tapped column ("m1" to "m3"), month how many months back it is ("3" to
     * "1"), foUrn the row's FO.
     */
    public interface onclick1 {
        void action(int position, String monthno, String month, String foUrn);
    }
}
