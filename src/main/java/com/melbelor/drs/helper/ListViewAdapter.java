/*
 * Shows a list of SiteDetails in RecyclerView rows inflated from custom_row_view, with each
 * entry's remark, date and site name. Tapping a row's image link converts that entry's date into a
 * folder name with HelperManager.dateFormatForDateFolder1. It appends the batch id and passes the
 * position and resulting path to the onclick1 callback given to the constructor. The list is held
 * as given, so item changes appear only after the adapter is notified.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.model.SiteDetails;

import java.util.List;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ListViewAdapter_ViewHolder>{
    private Context mCtx;
    private List<SiteDetails> list;
    public onclick1 onclick12;

    /**
     * The list reference is stored, not copied; getItemCount and onBindViewHolder read it directly
     * on each call.
     */
    public ListViewAdapter(Context mCtx, List<SiteDetails> list,onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12=onclick12;
    }

    @Override
    public ListViewAdapter_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater= LayoutInflater.from(mCtx);
        View view=inflater.inflate(R.layout.custom_row_view, viewGroup, false);
        ListViewAdapter_ViewHolder holder=new ListViewAdapter_ViewHolder(view);
        return holder;

    }


    @Override
    public void onBindViewHolder(ListViewAdapter_ViewHolder listViewAdapter_viewHolder, int i) {
        // The index is fixed at bind time. If items are inserted or removed without a rebind, the
        // callback receives the old position.
        final int  position=i;
        SiteDetails product=list.get(i);
        listViewAdapter_viewHolder.tvremark.setText(list.get(i).getRemark());
        listViewAdapter_viewHolder.siteDate.setText(list.get(i).getDateOfEntry());
        listViewAdapter_viewHolder.siteName.setText(list.get(i).getSiteName());
        Log.d("getDateOfEntry DRS", "onBindViewHolder: "+list.get(i).getDateOfEntry());


        // A new listener is set on every bind, replacing the one left by the row this recycled
        // holder showed before, so a tap always reports the entry currently bound.
        listViewAdapter_viewHolder.imageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dtfolder= HelperManager.dateFormatForDateFolder1(product.getDateOfEntry());
                Log.d("dtfolder", "onClick: "+dtfolder);
                // The path is the date folder, a slash, then the batch id; for example, a folder
                // "F" and batch id 7 give "F/7".
                String imagePath=dtfolder+"/"+product.getBatchId();
                Log.d("getDate",product.getDateOfEntry());
                Log.d("imgpath",imagePath);
                onclick12.action(position,imagePath);

            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class ListViewAdapter_ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvremark,siteName,siteDate,imageLink;

        public ListViewAdapter_ViewHolder( View itemView) {
            super(itemView);
            this.imageLink= itemView.findViewById(R.id.imageLink);
            this.tvremark= itemView.findViewById(R.id.tvremark);
            this.siteName= itemView.findViewById(R.id.siteName);
            this.siteDate= itemView.findViewById(R.id.siteDate);


        }
    }
    /**
     * Callback for image-link taps. The imagePath argument is the folder path built in
     * onBindViewHolder.
     */
    public interface onclick1{
        void action(int position,String imagePath);
    }
}
