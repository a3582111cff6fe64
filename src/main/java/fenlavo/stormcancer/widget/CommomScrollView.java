/*
 * A ScrollView that calls onScrolledToBottom when a scroll reaches the end of its first child and
 * onScrolledToTop when it comes back to offset 0. It keeps the previous edge state so each
 * callback fires once per arrival, not on every pixel moved at the edge.
 */
package fenlavo.stormcancer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑动到顶部、底部时各回调一次的ScrollView
 */
public class CommomScrollView extends ScrollView {

    private ISmartScrollChangedListener mSmartScrollChangedListener;
    /**
     * Starts true because a new view sits at the top, so there is no top callback before the first
     * scroll away.
     */
    private boolean isScrolledToTop = true;
    private boolean isScrolledToBottom;

    public CommomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ISmartScrollChangedListener {

        void onScrolledToBottom();

        void onScrolledToTop();
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
        mSmartScrollChangedListener = smartScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        boolean top = t == 0;
        // Bottom means the visible bottom reaches the child's height. For example, a view 800 high
        // over a child 2000 high is at bottom when t = 1200.
        boolean bottom = child != null && t + getHeight() >= child.getHeight();
        if (mSmartScrollChangedListener != null) {
            // Bottom is checked first, so at most one callback fires per change.
            if (bottom && !isScrolledToBottom) {
                mSmartScrollChangedListener.onScrolledToBottom();
            } else if (top && !isScrolledToTop) {
                mSmartScrollChangedListener.onScrolledToTop();
            }
        }
        // Updated even with no listener, so a listener set later is not fired for an edge already
        // reached.
        isScrolledToTop = top;
        isScrolledToBottom = bottom;
    }
}
