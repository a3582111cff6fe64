/*
 * A ViewPager whose swipe paging can be switched off. When it is off, the pager neither intercepts
 * nor consumes touches. Page changes made from code do not depend on touch, so they are
 * unaffected.
 */
package fenlavo.stormcancer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭滑动的ViewPager
 */
public class CommonViewPager extends ViewPager {

    private boolean isScrollable = true;

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits when paging is off, so super is not called and the pager never starts
        // tracking a drag.
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScrollable && super.onTouchEvent(ev);
    }
}
