/*
 * Dots are drawn from the attached pager's adapter count. Each page selection updates currentPage
 * and redraws. onMeasure and onDraw both size from getPageCount, which is zero until a pager with
 * an adapter is set, so the view draws nothing and measures to its padding before that. Radius and
 * stroke follow screen density.
 */
package com.dorvanix.listen2myradio.utilities.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page of its adapter. The current page's dot is filled and
 * the others are outlined.
 */
public class CirclePageIndicator extends View {

    private ViewPager viewPager;
    private int currentPage;
    private final float radius;
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four dp in pixels; for example, density 2.0 gives a radius of 8 px and, below, a stroke
        // of 2 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.WHITE);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(radius / 4);
        paintStroke.setColor(Color.WHITE);
    }

    /**
     * Call after the pager has its adapter; the dots then follow every page change.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Read now because the listener reports only later selections.
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The page count may have changed, so both size and drawing are refreshed.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes four radii of width and the row is three radii high; for example, 5 pages
        // at radius 8 need 160 px plus padding and 24 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * radius * 4);
        int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Dots are 4 radii apart, and the row is centred in the view.
        float step = radius * 4;
        // For example, width 200 with no padding, 3 dots and step 32: (200 - 96) / 2 + 16 = 68, so
        // the centres are 68, 100 and 132.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
        // Vertical centre of the padded area.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? paintFill : paintStroke);
        }
    }
}
