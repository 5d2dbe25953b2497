/*
 * Feeds a grid widget one ImageView per url. Views are recycled, and Glide fetches each image with
 * a placeholder while it loads and an error image if it fails. The count comes straight from the
 * urls array, and each item id is its position.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melbelor.drs.R;

/**
 * Grid of images loaded from their urls. getItem gives the url at a position.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private String[] urls;

    public GridViewAdapter(Context mContext, String[] urls) {
        this.mContext = mContext;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // An empty array gives an empty grid.
        return urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. The array is only set in the constructor, so ids stay
        // stable for this adapter's life.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only a new view gets its size and scale type; a recycled view keeps the ones it was
        // given when first made.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // 150 dp converted to pixels: on a density of 2.0 a cell is 300 px tall and fills the
            // column's width.
            int height = (int) (150 * mContext.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }

        // This runs on every bind, so Glide replaces a recycled view's earlier request with the
        // new url. DiskCacheStrategy.ALL keeps both the fetched data and the resized result on
        // disk.
        Glide.with(mContext)
                .load(urls[position])
                .apply(new RequestOptions().placeholder(R.drawable.image_holder)
                        .error(R.drawable.error_imageholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);

        return imageView;
    }
}
