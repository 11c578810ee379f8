/*
 * Lets a flag turn the pager's swipe handling off and on at run time.
 */
package com.torlevio.erettsegiapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be switched off, so that touches reach the page. */
public class CustomViewPager extends ViewPager {
    private boolean enableSwipe = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swiping off, the super call is skipped and false is returned. The pager then
        // neither consumes nor intercepts the gesture, and child views receive it.
        return enableSwipe && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableSwipe && super.onInterceptTouchEvent(event);
    }
}
