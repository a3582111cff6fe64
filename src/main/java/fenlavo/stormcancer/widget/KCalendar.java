/*
 * A month calendar built in code: a header row of weekday names above a fixed grid of 6 rows by 7
 * columns. showCalendar fills cellDates with yyyy-MM-dd strings, starting from the Sunday on or
 * before the 1st of the month, and greys the days outside that month. refreshDays then paints the
 * text, backgrounds and marks. Backgrounds and marks are keyed by date string, so they survive
 * month changes and reappear whenever that date is shown again. Clicks report the row, column and
 * cell date, and each month change reports the year and month. Months are 1-based throughout.
 */
package fenlavo.stormcancer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：6行7列，灰色为上月、下月的日期；可设置某天的背景、标记
 */
public class KCalendar extends LinearLayout {

    /**
     * Sunday comes first to match the grid, which starts on a Sunday.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private int calendarYear;
    private int calendarMonth;
    /**
     * Six rows fit any month: at most 6 leading days plus 31 days is 37 cells, within 42.
     */
    private TextView[][] cells = new TextView[6][7];
    /**
     * Holds the date string for each cell, in the same layout as cells. Both the click handler and
     * refreshDays read it.
     */
    private String[][] cellDates = new String[6][7];
    /**
     * Maps a date string to a drawable resource id. Setting the same date again replaces its
     * entry.
     */
    private Map<String, Integer> dayBgColor = new HashMap<>();
    /**
     * A list, so a date can appear twice; the contains check means it still shows a single dot.
     */
    private List<String> marks = new ArrayList<>();
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public interface OnCalendarClickListener {

        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {

        void onCalendarDateChanged(int year, int month);
    }

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout week = new LinearLayout(context);
        for (String day : WEEK) {
            week.addView(newCell(day), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                // Final copies of the loop indices so the anonymous listener can capture them.
                final int r = row, c = col;
                cells[row][col] = newCell("");
                cells[row][col].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onCalendarClickListener != null) {
                            // Reports the cell's current date, so a click on a grey cell gives a
                            // date in the previous or next month.
                            onCalendarClickListener.onCalendarClick(r, c, cellDates[r][c]);
                        }
                    }
                });
                line.addView(cells[row][col], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, hence +1. This runs before any listener can be set, so the
        // first month produces no date-changed callback.
        showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels; at density 2 this is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        return cell;
    }

    /**
     * 显示某年某月（月份从1开始）
     */
    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        Calendar day = Calendar.getInstance();
        // Clears every field so the current time of day does not carry over into the date
        // arithmetic.
        day.clear();
        day.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Stepping back DAY_OF_WEEK - 1 days
        // lands on Sunday; if the 1st is a Wednesday (4), it steps back 3 days.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                // Locale.US keeps the digits ASCII, so these strings match the keys callers pass
                // and parse in refreshDays.
                cellDates[row][col] = String.format(Locale.US, "%04d-%02d-%02d", day.get(Calendar.YEAR),
                        day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                // Days of the previous or next month are drawn grey.
                cells[row][col].setTextColor(day.get(Calendar.MONTH) + 1 == month ? Color.BLACK : Color.LTGRAY);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // The cell text is set here, after the dates are known.
        refreshDays();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    private void refreshDays() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                String date = cellDates[row][col];
                Integer bg = dayBgColor.get(date);
                // Resource 0 removes any earlier background.
                cells[row][col].setBackgroundResource(bg == null ? 0 : bg);
                // substring(8) takes the day part and parsing drops the leading zero, so "…-05"
                // shows as "5". A "·" is added for marked dates.
                cells[row][col].setText(Integer.parseInt(date.substring(8)) + (marks.contains(date) ? "·" : ""));
            }
        }
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public int getCalendarMonth() {
        return calendarMonth;
    }

    public void lastMonth() {
        // Wraps the year: month 1 goes to month 12 of the previous year.
        if (calendarMonth == 1) {
            showCalendar(calendarYear - 1, 12);
        } else {
            showCalendar(calendarYear, calendarMonth - 1);
        }
    }

    public void nextMonth() {
        // Wraps the year: month 12 goes to month 1 of the next year.
        if (calendarMonth == 12) {
            showCalendar(calendarYear + 1, 1);
        } else {
            showCalendar(calendarYear, calendarMonth + 1);
        }
    }

    /**
     * 设置某天（yyyy-MM-dd）的背景
     */
    public void setCalendarDayBgColor(String date, int resId) {
        // The date must be zero-padded yyyy-MM-dd to match cellDates. The grid is repainted at
        // once.
        dayBgColor.put(date, resId);
        refreshDays();
    }

    public void removeAllBgColor() {
        // Clears every stored background, including those for months not on screen.
        dayBgColor.clear();
        refreshDays();
    }

    public void addMarks(List<String> dates, int id) {
        // The dates are appended, and a dot appears on each visible date in the list.
        marks.addAll(dates);
        refreshDays();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }
}
