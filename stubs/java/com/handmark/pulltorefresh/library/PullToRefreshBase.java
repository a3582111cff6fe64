// Stand-in for Android-PullToRefresh's PullToRefreshBase: a frame around a refreshable view T (made
// in code). A drag released more than the touch slop down from where it started, with T at its top,
// calls onPullDownToRefresh; released up with T at its bottom (Mode.BOTH only), onPullUpToRefresh.
// The indicator ("刷新中…") shows from then until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The refresh indicator, gone until a pull; subclasses place it in their view. */
    protected final TextView mIndicator;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownY;
    private boolean mAtStart;
    private boolean mAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mIndicator = new TextView(context);
        mIndicator.setText("刷新中…");
        mIndicator.setGravity(Gravity.CENTER);
        mIndicator.setPadding(0, pad, 0, pad);
        mIndicator.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final void onRefreshComplete() {
        mIndicator.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mAtStart = isReadyForPullStart();
            mAtEnd = isReadyForPullEnd();
        } else if (action == MotionEvent.ACTION_UP && mListener != null) {
            float dy = event.getY() - mDownY;
            boolean down = mAtStart && dy > mTouchSlop;
            if (down || mAtEnd && mMode == Mode.BOTH && dy < -mTouchSlop) {
                // the pull is ours: the refreshable view gets a cancel, not a click
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                mIndicator.setVisibility(VISIBLE);
                if (down) {
                    mListener.onPullDownToRefresh(this);
                } else {
                    mListener.onPullUpToRefresh(this);
                }
                return true;
            }
        }
        super.dispatchTouchEvent(event);
        return true;
    }
}
