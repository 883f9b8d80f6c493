/*
 * Builds each page on demand as a NetworkImageView loaded through the shared ImageLoader and
 * removes it when the pager drops it. The page view itself is the key object the pager tracks.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.assets.AppController;

import org.json.JSONArray;

/**
 * One page per gallery entry, showing its full-size image_url scaled to fit.
 */
public class GalleryPageAdapter extends PagerAdapter {

	private JSONArray galleryArray;
	private Context context;

	public GalleryPageAdapter(JSONArray galleryArray, Context context) {
		this.galleryArray = galleryArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The page count follows the array this adapter was given, which is never copied, so later
		// changes to it need notifyDataSetChanged.
		return galleryArray.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView imageView = new NetworkImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The default icon goes in before the URL, so a failed or slow load still shows something.
		CommonCode.getInstance().setDefaultImageIcon(imageView);
		try {
			String url = galleryArray.getJSONObject(position).getString(Gallery.image_url);
			imageView.setImageUrl(url, AppController.getInstance().getImageLoader());
		} catch (Exception e) {
			// An entry without image_url keeps the default icon.
			e.printStackTrace();
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This works because instantiateItem returns the very view it added.
		container.removeView((View) object);
	}
}
