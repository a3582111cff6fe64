/*
 * Robolectric tests for three custom widgets: CommomScrollView must report each arrival at its
 * bottom or top edge once, KCalendar must step across year boundaries, report clicked cells as
 * dates and keep day colours tied to dates, and CommonCountTimer must keep its button disabled
 * while counting and restore it at the end. Each test builds its widget from the shared
 * application context and drives it directly, with no activity. The timer test advances the main
 * looper by hand instead of waiting in real time.
 */
package fenlavo.stormcancer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlavo.stormcancer.R;

/**
 * Robolectric supplies the Android framework on the JVM, so views can be built, measured and laid
 * out, and the main Looper can be advanced.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scrollViewCallsEachEdgeOncePerArrival() {
        CommomScrollView scrollView = new CommomScrollView(context, null);
        View content = new View(context);
        // The content is 2000 px tall in an 800 px viewport, so the furthest scroll is 2000 - 800
        // = 1200.
        content.setMinimumHeight(2000);
        scrollView.addView(content, new ViewGroup.LayoutParams(480, 2000));
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out first gives the view its real height, which any edge check
        // needs.
        scrollView.layout(0, 0, 480, 800);
        final List<String> calls = new ArrayList<>();
        scrollView.setScanScrollChangedListener(new CommomScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                calls.add("bottom");
            }

            @Override
            public void onScrolledToTop() {
                calls.add("top");
            }
        });

        // 500 is at neither edge; 1200 reaches the bottom; 1100 leaves it; 1200 arrives again,
        // which gives a second "bottom"; 0 gives "top".
        scrollView.scrollTo(0, 500);
        scrollView.scrollTo(0, 1200);
        scrollView.scrollTo(0, 1100);
        scrollView.scrollTo(0, 1200);
        scrollView.scrollTo(0, 0);
        // Scrolling to the position it already has changes nothing, so no second "top" is
        // expected.
        scrollView.scrollTo(0, 0);

        assertEquals(Arrays.asList("bottom", "bottom", "top"), calls);
    }

    @Test
    public void calendarSwitchesMonthsAndColoursDays() {
        KCalendar calendar = new KCalendar(context, null);
        final List<String> events = new ArrayList<>();
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                events.add(year + "-" + month);
            }
        });
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                events.add(row + "," + col + ":" + dateFormat);
            }
        });

        // Months are 1-based. Stepping forward from December must wrap to January of the next
        // year, and stepping back must unwrap. Each step reports the newly shown month.
        calendar.showCalendar(2026, 12);
        calendar.nextMonth();
        calendar.lastMonth();
        calendar.lastMonth();
        assertEquals(Arrays.asList("2026-12", "2027-1", "2026-12", "2026-11"), events);
        assertEquals(2026, calendar.getCalendarYear());
        // After December, back to December and back again, the calendar is on November 2026.
        assertEquals(11, calendar.getCalendarMonth());

        // November 2026 starts on a Sunday: the first cell is the 1st, the last is December 12th, greyed
        cell(calendar, 0, 0).performClick();
        cell(calendar, 5, 6).performClick();
        // The four month-change events come first, so the two clicks are at indices 4 and 5.
        assertEquals("0,0:2026-11-01", events.get(4));
        assertEquals("5,6:2026-12-12", events.get(5));

        // Only this one date is given a background, so it should be the only cell that has one.
        calendar.setCalendarDayBgColor("2026-11-05", R.drawable.bg_calendar_shape1);
        List<TextView> coloured = colouredCells(calendar);
        assertEquals(1, coloured.size());
        assertEquals("5", coloured.get(0).getText().toString());

        // The colour belongs to the date, not the cell: the December grid does not show November
        // 5, and the colour returns when November is shown again.
        calendar.nextMonth();
        assertTrue(colouredCells(calendar).isEmpty());
        calendar.lastMonth();
        assertEquals(1, colouredCells(calendar).size());
        calendar.removeAllBgColor();
        assertTrue(colouredCells(calendar).isEmpty());
    }

    private static TextView cell(KCalendar calendar, int row, int col) {
        // The calendar's child 0 is skipped, so grid row r is child r + 1. Within a row, the child
        // index is the column.
        return (TextView) ((LinearLayout) calendar.getChildAt(row + 1)).getChildAt(col);
    }

    private static List<TextView> colouredCells(KCalendar calendar) {
        List<TextView> coloured = new ArrayList<>();
        // The grid is 6 rows of 7 cells. A cell counts as coloured whenever it has any background.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                if (cell(calendar, row, col).getBackground() != null) {
                    coloured.add(cell(calendar, row, col));
                }
            }
        }
        return coloured;
    }

    @Test
    public void countTimerCountsDownDisabledThenRestoresLabel() {
        TextView button = new TextView(context);
        button.setText("验证码");
        // The array lets the anonymous listener set a flag that the test reads after the callback.
        final boolean[] finished = {false};
        // The timer runs 3000 ms in 1000 ms ticks and is given the label to restore at the end.
        CommonCountTimer timer = new CommonCountTimer(3000, 1000, button, "验证码");
        timer.setOnFinishListener(new CommonCountTimer.onFinishListener() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        timer.start();
        // At 1.5 s the countdown is still running: the button is disabled and shows a seconds
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().endsWith("秒"));
        assertFalse(finished[0]);

        // This brings the total to 4.5 s, past the 3 s length, so onFinish has run, the button is
        // enabled again and the label is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(button.isEnabled());
        assertEquals("验证码", button.getText().toString());
        assertTrue(finished[0]);
    }
}
