/*
 * Shows gallery images full screen in a swipeable ViewPager. It reads the image list as a JSON
 * array string from the "json" extra and opens at the index in the "position" extra, which
 * GalleryActivity supplies on a thumbnail tap. The back image simply triggers the normal back
 * behaviour.
 */
package com.dorvanix.listen2myradio.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorvanix.listen2myradio.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FullGalleryActivity extends Activity {

	ViewPager galleryViewPager;
	GalleryPageAdapter galleryPageAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		galleryViewPager=findViewById(R.id.galleryViewPager);

		String jsonString=getIntent().getStringExtra("json");
		// A missing extra defaults to 0, so the pager opens on the first image.
		int position = getIntent().getIntExtra("position",0);

		try {
			JSONArray jArray = new JSONArray(jsonString);
			galleryPageAdapter = new GalleryPageAdapter(jArray,this);
			galleryViewPager.setAdapter(galleryPageAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try block, so it is reached even when the JSON could not be parsed.
		galleryViewPager.setCurrentItem(position);

		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				FullGalleryActivity.this.onBackPressed();
			}
		});
	}
}
