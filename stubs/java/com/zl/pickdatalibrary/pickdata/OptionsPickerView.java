// Stand-in for the pickdata library's OptionsPickerView: a dialog with Android's NumberPicker over the
// option texts, at the last chosen one; confirming reports the chosen index first (then 0, 0).
package com.zl.pickdatalibrary.pickdata;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private ArrayList<String> mItems = new ArrayList<>();
    private boolean mCyclic;
    private int mSelected;
    private OnOptionsSelectListener mListener;
    private NumberPicker mPicker;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<String> items) {
        mItems = items;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected View createView() {
        mPicker = new NumberPicker(context);
        mPicker.setDisplayedValues(mItems.toArray(new String[0]));
        mPicker.setMinValue(0);
        mPicker.setMaxValue(mItems.size() - 1);
        mPicker.setValue(mSelected);
        mPicker.setWrapSelectorWheel(mCyclic);
        return mPicker;
    }

    @Override
    protected void onConfirm() {
        mSelected = mPicker.getValue();
        if (mListener != null) {
            mListener.onOptionsSelect(mSelected, 0, 0);
        }
    }
}
