/*
 * Pages through a fixed array of image resource ids, one image per page. instantiateItem inflates
 * a fresh page, adds it to the container and sets the image for its position. destroyItem removes
 * that same view, and isViewFromObject relies on the view itself being the page key. saveState
 * returns null, so no pager state is kept.
 */
package com.dorvanix.listen2myradio.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.DeviceUtil;

public class TutorialPageAdapter extends PagerAdapter  {

    private int[] tutorialImageIds;

	public TutorialPageAdapter(int[] arrayId) {
        this.tutorialImageIds = arrayId;
	}
	
	@Override
	public int getCount() {
		return tutorialImageIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View tutorialView;
        LayoutInflater inflater = (LayoutInflater) container.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tutorialView = inflater.inflate(R.layout.tutorial_image_layout, null);
        container.addView(tutorialView, 0);
        ImageView tutorialImageView = tutorialView.findViewById(R.id.tutorialImageView);

        // On tablets the image is fitted inside the page; otherwise the layout's own scale type
        // applies.
        if (DeviceUtil.isTabletDevice()) {
            tutorialImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        tutorialImageView.setImageResource(tutorialImageIds[position]);
        return tutorialView;
	}

    @Override
    public Parcelable saveState() {
        return null;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
