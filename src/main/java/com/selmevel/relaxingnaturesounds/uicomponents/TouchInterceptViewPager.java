/*
 * One flag gates both touch paths: when it is false the pager neither takes gestures from its
 * children nor pages on touches sent to it, while setCurrentItem still changes pages.
 */
package com.selmevel.relaxingnaturesounds.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by touch can be switched off, e.g. while a seek bar in a page is
 * dragged.
 */
public class TouchInterceptViewPager extends ViewPager {

    private boolean touchIntercept = true;

    public TouchInterceptViewPager(Context context) {
        super(context);
    }

    public TouchInterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with the flag off ViewPager never sees the event and starts no
        // drag.
        return touchIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false tells the parent the touch was not consumed.
        return touchIntercept && super.onTouchEvent(ev);
    }
}
