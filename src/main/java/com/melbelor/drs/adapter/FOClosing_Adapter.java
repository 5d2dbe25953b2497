/*
 * Shows a numbered list of FO location entries, one row per FOLocation_Model, with the entry's
 * name, its distance text and a "View Map" link. onCreateViewHolder inflates foclosing_row, and
 * the view holder looks up its four text views once. onBindViewHolder then fills them from the
 * list element at the row's position. Taps go out through the onclick1 callback given to the
 * constructor, tagged "VIEWMAP" for the map link and "VIEWDETAILS" for the name, so the caller
 * tells the two apart by that string.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.FOLocation_Model;

import java.util.List;

public class FOClosing_Adapter extends RecyclerView.Adapter<FOClosing_Adapter.FOClosing_ViewHolder> {
    private Context mCtx;
    /**
     * The list is stored by reference, and getItemCount and binding read it directly, so a caller
     * that changes it must notify the adapter before the rows will match it.
     */
    private List<FOLocation_Model> list;
    public onclick1 onclick12;

    public FOClosing_Adapter(Context mCtx, List<FOLocation_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }


    @Override
    public FOClosing_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.foclosing_row, parent, false);
        return new FOClosing_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FOClosing_ViewHolder holder, final int position) {

        FOLocation_Model task = list.get(position);

        holder.tvFOName.setText(task.getName());
        // The serial number is 1-based: position 0 shows "1" and position 9 shows "10".
        holder.tvSrno.setText(String.valueOf(position + 1));
        holder.tvdistance.setText(task.getDistance());
        holder.tvViewMap.setText("View Map");

        // "Not Available" (case ignored) shows in red, any other distance text in black.
        if(task.getDistance().equalsIgnoreCase("Not Available")){
            holder.tvdistance.setTextColor(mCtx.getResources().getColor(R.color.error_red));
        }
        else {
            holder.tvdistance.setTextColor(mCtx.getResources().getColor(R.color.black));
        }

        // Listeners are set again on every bind and replace the previous ones, so a recycled row
        // reports the position it was last bound to.
        holder.tvViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick12.action(position, "VIEWMAP");
            }
        });

        holder.tvFOName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclick12.action(position, "VIEWDETAILS");
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class FOClosing_ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSrno, tvViewMap, tvFOName, tvdistance;

        public FOClosing_ViewHolder(View itemView) {
            super(itemView);

            tvSrno = itemView.findViewById(R.id.tvSrno);
            tvViewMap = itemView.findViewById(R.id.tvViewMap);
            tvFOName = itemView.findViewById(R.id.tvFOName);
            tvdistance = itemView.findViewById(R.id.tvDistance);

        }
    }


    /**
     * Receives the tapped row's position and an action tag, which this adapter sets to "VIEWMAP"
     * or "VIEWDETAILS".
     */
    public interface onclick1 {
        void action(int position, String task);
    }
}
