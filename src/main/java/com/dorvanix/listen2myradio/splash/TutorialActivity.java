/*
 * Shows a three-page swipeable tutorial of images with a dot indicator, then hands off to the
 * station search screen. onCreate picks the phone or tablet images and locks phones to portrait. A
 * page-change listener drives the exit: onPageScrollStateChanged records the current drag state in
 * the state field, and onPageScrolled reads it to detect a drag while the last page is showing. At
 * that point it starts SearchStationActivity, finishes this activity and plays a slide-left
 * transition.
 */
package com.dorvanix.listen2myradio.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.TutorialPageAdapter;
import com.dorvanix.listen2myradio.assets.DeviceUtil;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;
import com.dorvanix.listen2myradio.utilities.pager.CirclePageIndicator;

public class TutorialActivity extends Activity {

    CirclePageIndicator indicator;
    /**
     * Text form of the pager's scroll state. It starts as idle, is written only by
     * onPageScrollStateChanged and is read by onPageScrolled.
     */
    String state;
    /**
     * Guards the hand-off. onPageScrolled fires many times during one drag, and without this flag
     * each of those calls would start another search activity.
     */
    boolean isTutorialFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtil.isTabletDevice())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.tutorial_layout);
        final ViewPager tutorialViewPager = findViewById(R.id.tutorialViewPagaer);

        indicator = findViewById(R.id.indicator);

        int paths[] = {R.mipmap.img_ph_search, R.mipmap.img_ph_play, R.mipmap.img_ph_manage};

        /** Required for Tablet ***/
        if (DeviceUtil.isTabletDevice()) {
            paths = new int[]{R.mipmap.img_tab_search, R.mipmap.img_tab_play, R.mipmap.img_tab_manage};
        }

        tutorialViewPager.setAdapter(new TutorialPageAdapter(paths));
        tutorialViewPager.setCurrentItem(0);
        state = "SCROLL_STATE_IDLE";
        isTutorialFinished = false;
        tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Index 2 is the last of the three pages, so this matches the user dragging while
                // the final image is the current page.
                if (position == 2 && state.equals("SCROLL_STATE_DRAGGING") && !isTutorialFinished) {
                    isTutorialFinished = true;
                    Log.e("PageViewer", "Go To Search Activity");
                    Intent searchStation = new Intent(TutorialActivity.this, SearchStationActivity.class);
                    startActivity(searchStation);
                    finish();
                    // Called right after finish so the slide-left animation replaces the default
                    // transition.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        TutorialActivity.this.state = "SCROLL_STATE_DRAGGING";
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        TutorialActivity.this.state = "SCROLL_STATE_IDLE";
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        TutorialActivity.this.state = "SCROLL_STATE_SETTLING";
                        break;
                }
            }
        });
        indicator.setViewPager(tutorialViewPager);
    }
}
