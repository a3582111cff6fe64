// Stand-in for RollViewPager's RollPagerView: usable from layout XML, a ViewPager (made in code) with
// its hint view at the bottom centre. While attached, with more than one real page, it plays: a
// delayed post moves it to the next page every 3 s (isPlaying() says so).
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

public class RollPagerView extends FrameLayout {
    private static final int DELAY = 3000;
    private final ViewPager mViewPager;
    private HintView mHintView;
    private int mRealCount;
    private boolean mPlaying;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViewPager.getAdapter().getCount());
            postDelayed(this, DELAY);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mHintView != null) {
                    mHintView.setCurrent(position % mRealCount);
                }
            }
        });
    }

    public void setHintView(HintView hintView) {
        if (mHintView != null) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        addView((View) hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** Sets how long a page change scrolls, in ms (through the ViewPager's scroller). */
    public void setAnimationDurtion(final int during) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, during);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows the adapter from its first real page (the middle of a LoopPagerAdapter) and plays. */
    public void setAdapter(PagerAdapter adapter) {
        mRealCount = adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
        if (mHintView != null) {
            mHintView.initView(mRealCount);
        }
        mViewPager.setAdapter(adapter);
        if (mRealCount > 0) {
            mViewPager.setCurrentItem(adapter.getCount() / 2 / mRealCount * mRealCount, false);
        }
        play();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    private void play() {
        removeCallbacks(mNext);
        mPlaying = mRealCount > 1 && isAttachedToWindow();
        if (mPlaying) {
            postDelayed(mNext, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        mPlaying = false;
        super.onDetachedFromWindow();
    }
}
