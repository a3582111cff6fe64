// Stand-in for the pickdata library's TimePickerView: a dialog with Android's DatePicker (and, for
// Type.ALL, a 24-hour TimePicker) set to the last time; confirming reports the chosen date.
package com.zl.pickdatalibrary.pickdata;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Type mType;
    private Date mTime = new Date();
    private OnTimeSelectListener mListener;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public TimePickerView(Context context, Type type) {
        super(context);
        mType = type;
    }

    public void setTime(Date date) {
        mTime = date;
    }

    /** Android's date and time spinners always wrap round, so there is nothing to set. */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected View createView() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mTime);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(context);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        layout.addView(mDatePicker);
        if (mType == Type.ALL) {
            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(calendar.get(Calendar.MINUTE));
            layout.addView(mTimePicker);
        }
        return layout;
    }

    @Override
    protected void onConfirm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mTime);
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        if (mType == Type.ALL) {
            calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
            calendar.set(Calendar.MINUTE, mTimePicker.getMinute());
        }
        mTime = calendar.getTime();
        if (mListener != null) {
            mListener.onTimeSelect(mTime);
        }
    }
}
