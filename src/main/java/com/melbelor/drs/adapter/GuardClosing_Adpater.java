/*
 * Lists guards as numbered rows, one per SiteLocation_Model, each showing guard name, site name,
 * distance text, shift time and a "View Map" link, inflated from guardclosing_row. The view holder
 * looks up its six text views once. onBindViewHolder fills them from the list element at the row's
 * position. Only the map link is clickable, and a tap on it calls the constructor's onclick1 with
 * that position and the tag "VIEWMAP".
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.SiteLocation_Model;

import java.util.List;

public class GuardClosing_Adpater extends RecyclerView.Adapter< GuardClosing_Adpater.GuardClosing_ViewHolder > {
    private Context mCtx;
    /**
     * Stored by reference and read on each bind and count, so it should only change together with
     * an adapter notify.
     */
    private List< SiteLocation_Model > list;
    public onclick1 onclick12;

    public GuardClosing_Adpater(Context mCtx, List< SiteLocation_Model > list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }


    @Override
    public GuardClosing_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.guardclosing_row, parent, false);
        return new GuardClosing_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuardClosing_ViewHolder holder, final int position) {

        SiteLocation_Model task = list.get(position);

        holder.tvGuardName.setText(task.getFullName());
        holder.tvSiteName.setText(task.getSiteName());
        // The serial number is 1-based: position 0 shows "1".
        holder.tvSrno.setText(String.valueOf(position + 1));
        // The distance text is shown as given, and no code here changes its colour.
        holder.tvdistance.setText(task.getDistance());
        holder.tvViewMap.setText("View Map");
        // The shift reads "from - to"; for example, "09:00" and "17:00" give "09:00 - 17:00".
        holder.tvShiftTime.setText(task.getDutyFrom() + " - " + task.getDutyTo());

        holder.tvViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick12.action(position, "VIEWMAP");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class GuardClosing_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSrno, tvSiteName, tvViewMap, tvGuardName, tvShiftTime, tvdistance;

        public GuardClosing_ViewHolder(View itemView) {
            super(itemView);

            tvSrno = itemView.findViewById(R.id.tvSrno);
            tvSiteName = itemView.findViewById(R.id.tvSiteName);
            tvViewMap = itemView.findViewById(R.id.tvViewMap);
            tvGuardName = itemView.findViewById(R.id.tvGuardName);
            tvShiftTime = itemView.findViewById(R.id.tvShiftTime);
            tvdistance = itemView.findViewById(R.id.tvDistance);

        }
    }


    /**
     * Receives the row position and an action tag, which is always "VIEWMAP" in this adapter.
     */
    public interface onclick1 {
        void action(int position, String task);
    }
}
