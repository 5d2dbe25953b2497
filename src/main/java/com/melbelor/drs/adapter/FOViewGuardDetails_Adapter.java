/*
 * Lists guard detail entries as numbered rows, one per ViewGuardDetails_Model, each showing post
 * name, full name, entry date and a "view images" text coloured app blue. onCreateViewHolder
 * inflates row_foguardsdetails, and the holder looks up the row's views once. onBindViewHolder
 * fills those views from the list element at the row's position. Tapping the images text calls the
 * constructor's onclick1 with that position and a slash-joined string built from the entry's date
 * folder and batch id.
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
import com.melbelor.drs.model.ViewGuardDetails_Model;

import java.util.List;

public class FOViewGuardDetails_Adapter extends RecyclerView.Adapter<FOViewGuardDetails_Adapter.FOViewGuardDetailsViewHolder> {
    private Context mCtx;
    /**
     * Held by reference and read on every bind and count, so changes to it need an adapter notify
     * before they appear.
     */
    private List<ViewGuardDetails_Model> list;
    public onclick1 onclick12;

    public FOViewGuardDetails_Adapter(Context mCtx, List<ViewGuardDetails_Model> list, onclick1 onclick12) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
    }

    @Override
    public FOViewGuardDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_foguardsdetails, parent, false);
        return new FOViewGuardDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FOViewGuardDetailsViewHolder holder, final int position) {

        final ViewGuardDetails_Model product = list.get(position);

        holder.tvSiteName.setText(product.getPostName());
        holder.tvName.setText(product.getFullName());
        holder.tvDateTime.setText(product.getDateOfEntry());
        holder.tvViewImages.setTextColor(mCtx.getResources().getColor(R.color.app_blue));
        // Concatenating with "" turns the 1-based index into text; position 4 shows "5".
        holder.tvSrno.setText("" + (position + 1));

        holder.tvViewImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two parts are joined by string concatenation: date folder "A" and batch id
                // "B" give "A/B", and a null part appears as "null".
                String data = product.getDateFolder() + "/" + product.getBatchId();
                // The callback gets the bind-time position together with the built path.
                onclick12.action(position, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class FOViewGuardDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView tvDateTime, tvName, tvViewImages, tvSiteName, tvSrno;
        LinearLayout llMain;

        public FOViewGuardDetailsViewHolder(View itemView) {
            super(itemView);

            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvName = itemView.findViewById(R.id.tvName);
            tvViewImages = itemView.findViewById(R.id.tvViewImages);
            tvSiteName = itemView.findViewById(R.id.tvPostName);
            llMain = itemView.findViewById(R.id.llMain);
            tvSrno = itemView.findViewById(R.id.tvSrno);

        }
    }


    /**
     * Receives the row position and the entry's date-folder/batch-id string.
     */
    public interface onclick1 {
        void action(int position, String task);
    }
}
