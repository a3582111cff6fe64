// Stand-in for RollViewPager's HintView: a view showing which of a pager's real pages is current.
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length);

    void setCurrent(int current);
}
