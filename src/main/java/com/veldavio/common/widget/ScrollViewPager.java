/*
 * Makes a ViewPager's touch handling depend on a flag, so swiping can be switched off.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (setCanScroll(false)); pages then change only
 * through setCurrentItem.
 */
public class ScrollViewPager extends ViewPager {

    private boolean canScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, it never intercepts, so child views still receive their touches.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also tells the parent that this pager did not consume the event.
        return canScroll && super.onTouchEvent(ev);
    }
}
