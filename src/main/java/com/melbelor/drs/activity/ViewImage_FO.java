/*
 * Shows one image full screen, loaded by Glide from the URL in the "imgurl" intent extra. The
 * placeholder drawable shows during loading and on failure, and both disk and memory caching are
 * off, so the image is fetched again each time the screen opens.
 */
package com.melbelor.drs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.melbelor.drs.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ViewImage_FO extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_fo);
		String imgurl=getIntent().getStringExtra("imgurl");
		ImageView imageView = (ImageView)findViewById(R.id.full_image_view);
		Glide.with(this).load(imgurl).apply(new RequestOptions()
				.placeholder(R.drawable.image_holder)
				.error(R.drawable.image_holder)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true))
				.into(imageView);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
