// Stand-in for com.omadahealth SwipyRefreshLayout (library not served here), usable in layouts. The pull
// at the top is androidx SwipeRefreshLayout's own and reports TOP; a pull up when the list can't scroll
// further down reports BOTTOM. Each only when setDirection allows it.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The real library class is its own ViewGroup. This one extends androidx SwipeRefreshLayout, so a
 * top pull is exactly androidx's pull.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private boolean pullingUp;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
                }
            }
        });
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (watchBottomPull(ev)) {
            return true;
        }
        return direction != SwipyRefreshLayoutDirection.BOTTOM && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (watchBottomPull(ev)) {
            return true;
        }
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        return super.onTouchEvent(ev);
    }

    /** True while the touch is a pull up at the end of the list; its release past the trigger refreshes. */
    private boolean watchBottomPull(MotionEvent ev) {
        if (direction == SwipyRefreshLayoutDirection.TOP || isRefreshing() || childCanScrollDown()) {
            pullingUp = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop) {
                    pullingUp = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean wasPulling = pullingUp;
                pullingUp = false;
                if (wasPulling && downY - ev.getY() > triggerDistance) {
                    // The spinner shown is androidx's, which sits at the top of the layout and
                    // does not follow the finger. The library shows its bottom-pull spinner at the
                    // bottom.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                    }
                }
                return wasPulling;
            case MotionEvent.ACTION_CANCEL:
                pullingUp = false;
                break;
        }
        return pullingUp;
    }

    private boolean childCanScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // the other child is the layout's own spinner circle
            if (!(child instanceof ImageView)) {
                return child.canScrollVertically(1);
            }
        }
        return false;
    }
}
