/*
 * Checks the tutorial pager on a 600x900 dp screen, where the w600dp qualifier makes the img_tab_
 * pictures the expected ones. The test first pages through all three pages, reading the
 * indicator's private currentPage and collecting the images shown. It then drags left on the last
 * page and expects SearchStationActivity to start and the tutorial to finish.
 */
package com.dorvanix.listen2myradio.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;
import com.dorvanix.listen2myradio.utilities.pager.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** The tutorial's pages, its dots and the drag past the last page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public class TutorialActivityTest {

    /**
     * Builds one touch event at height 300 with down time and event time both set to now, and
     * sends it straight to the pager.
     */
    private static void touch(ViewPager pager, int action, float x) {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 300, 0));
    }

    @Test
    public void threeTabletPagesDotsFollowAndDragOnLastPageOpensSearch() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPagaer);
        CirclePageIndicator dots = tutorial.findViewById(R.id.indicator);
        // currentPage is private, so it is read by reflection; renaming it in CirclePageIndicator
        // breaks this test.
        Field currentDot = CirclePageIndicator.class.getDeclaredField("currentPage");
        currentDot.setAccessible(true);
        assertEquals(3, pager.getAdapter().getCount());

        Set<Integer> pictures = new HashSet<>();
        for (int page = 0; page < 3; page++) {
            // smoothScroll false moves at once, so the indicator can be checked right away.
            pager.setCurrentItem(page, false);
            assertEquals(page, currentDot.getInt(dots));
            // Scans every child the pager currently holds, which can include neighbouring pages.
            // The set collapses repeats, so it must end up equal to exactly the three tablet
            // pictures.
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView image = pager.getChildAt(i).findViewById(R.id.tutorialImageView);
                pictures.add(shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(Set.of(R.mipmap.img_tab_search, R.mipmap.img_tab_play, R.mipmap.img_tab_manage), pictures);
        // Paging with setCurrentItem alone must not leave the tutorial.
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());

        // The loop left the pager on page 2, the last. Down at x=500 and moves to 400 and 300 make
        // a 200 px drag to the left, past the end.
        touch(pager, MotionEvent.ACTION_DOWN, 500);
        touch(pager, MotionEvent.ACTION_MOVE, 400);
        touch(pager, MotionEvent.ACTION_MOVE, 300);
        assertEquals(SearchStationActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
