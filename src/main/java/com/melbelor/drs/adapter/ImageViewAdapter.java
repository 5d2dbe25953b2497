/*
 * Shows a grid or list of images, one row_imageview cell per ImagesModel. Each cell's URL is built
 * from the image path, prefixed with a server domain chosen by the role passed to the constructor.
 * onBindViewHolder hands that URL to Glide, which loads it into the cell's ImageView. A tap
 * reports the holder's current position and the image path without its prefix to the onclick1
 * callback.
 */
package com.melbelor.drs.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbelor.drs.R;
import com.melbelor.drs.helper.serverInterface;
import com.melbelor.drs.model.ImagesModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageViewAdapter extends RecyclerView.Adapter< ImageViewAdapter.ImageView_ViewHolder > {
    private Context mCtx;
    private List< ImagesModel > list;
    public onclick1 onclick12;
    /**
     * Selects the image domain prefix: "FO" and "CREW" each have one, and any other value uses the
     * stored path alone. It must not be null, because equals is called on it.
     */
    private String role = "";

    public ImageViewAdapter(Context mCtx, List< ImagesModel > list, onclick1 onclick12, String role) {
        this.mCtx = mCtx;
        this.list = list;
        this.onclick12 = onclick12;
        this.role = role;
    }


    @Override
    public ImageView_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.row_imageview, parent, false);
        return new ImageView_ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageView_ViewHolder holder, final int position) {

        final ImagesModel data = list.get(position);

        String image = "";
        // For example, role "FO" gives FO_IMAGE_DOMAIN_NAME followed by the path, while role ""
        // leaves the path as the whole URL.
        if (role.equals("FO")) {
            image = serverInterface.FO_IMAGE_DOMAIN_NAME + data.getImgUrl();
        } else if (role.equals("CREW")) {
            image = serverInterface.CREW_IMAGE_DOMAIN_NAME + data.getImgUrl();
        } else {
            image = "" + data.getImgUrl();
        }

        // Glide loads asynchronously and shows image_holder both while loading and if the load
        // fails, so a recycled cell doesn't keep the previous image.
        Glide.with(mCtx)
                .load(image)
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .into(holder.ivImage);

        Log.d("Imageurl", "onBindViewHolder: " + image);

        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time through getBindingAdapterPosition, which
                // returns NO_POSITION (-1) when the holder is not bound, and the unprefixed path
                // is passed on.
                onclick12.action(holder.getBindingAdapterPosition(), data.getImgUrl());
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ImageView_ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivImage;

        public ImageView_ViewHolder(View itemView) {
            super(itemView);

            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }


    /**
     * Receives the position and the image's stored path.
     */
    public interface onclick1 {
        void action(int position, String task);
    }
}
