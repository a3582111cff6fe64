/*
 * Tests the schedule screen, with its KCalendar month grid, month dialog and two task lines,
 * against a stub server with a saved login. plans replaces the server's plans, and open builds the
 * screen and finds the grid. pickMonth sets the dialog's DatePicker and confirms it, row returns a
 * grid row, and title and text read text views. The tests cover reaching the screen from the my
 * tab and reading a task day. They also cover grey days of neighbouring months switching the
 * month, including across a year end, the row layout, and the line naming today's task or the
 * nearest coming one.
 */
package fenlavo.stormcancer.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.widget.KCalendar;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowCalendarActivityTest {

    private StubServer server;
    private ShowCalendarActivity activity;
    private KCalendar calendar;
    /**
     * This is kept so tearDown can destroy a main screen built by a test; it stays null in the
     * tests that never build one.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.saveLogin();
    }

    @After
    public void tearDown() {
        if (home != null) {
            // its chat page leaves a listener with the chat stand-in, a JVM singleton, until destroyed
            home.destroy();
        }
        server.stop();
    }

    @Test
    public void myTabOpensScheduleToPickAMonthAndReadItsTasks() {
        // the patient's one task is a coming one
        JsonObject plan = server.state().getAsJsonArray("plans").get(0).getAsJsonObject();
        // The first plan in the server data is dated in 2054 and becomes the whole list, so the
        // only task lies in the future.
        plan.addProperty("projectBeginDate", "2054-11-20 09:00");
        JsonArray plans = new JsonArray();
        plans.add(plan);
        server.state().add("plans", plans);
        // The controller is stored in home as the activity is built, so tearDown can destroy it.
        MainActivity main = (home = Robolectric.buildActivity(MainActivity.class).setup()).get();
        main.findViewById(R.id.main_my).performClick();
        // as on a device: starting an activity the manifest lacks fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.rela_mySchedule_mainMyFragment).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowCalendarActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        Calendar today = Calendar.getInstance();
        // The screen opens on the current month, and Calendar.MONTH is zero-based, so January is
        // shown as 1.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", title());

        pickMonth(2054, 11);
        assertEquals("2054年11月", title());
        // November 2054 starts on a Sunday: the 20th is in row 3, column 5
        TextView day20 = (TextView) row(3).getChildAt(5);
        assertEquals("20", day20.getText().toString());
        // A day's background is set only after the plans reply arrives, so the test waits for it;
        // bg_calendar_shape1 marks a day with a task.
        TestSupport.idleUntil(() -> day20.getBackground() != null);
        assertEquals(R.drawable.bg_calendar_shape1, shadowOf(day20.getBackground()).getCreatedFromResId());
        day20.performClick();
        // Tapping a task day shows the task's date, time and text in the schedule line and hides
        // the no-schedule line.
        assertEquals("2054-11-20 09:00:随访：术后复查", text(R.id.tv_calend_schedule));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_calend_not_schedule).getVisibility());
        // Column 6 of row 3 is the 21st, which has no task, so only the other line shows, naming
        // the nearest task.
        row(3).getChildAt(6).performClick();
        assertEquals("你所选择的日期没有日程安排,最近的日程安排是在2054-11-20 09:00", text(R.id.tv_calend_not_schedule));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_calend_schedule).getVisibility());

        // Rows 1 to 5 hold November 1 to 30 and then December 1 to 5, so row 6 runs from December
        // 6 to 12. Tapping that grey 12th moves the grid to December. December 2054 starts on a
        // Tuesday, so row 1 column 0 is a grey November 29th, and tapping it goes back.
        row(6).getChildAt(6).performClick();
        assertEquals("2054年12月", title());
        row(1).getChildAt(0).performClick();
        assertEquals("2054年11月", title());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void greyDaysFlipAcrossTheYear() {
        open(null);
        // six whole rows of one height at the default density, the task line below them
        assertEquals(row(1).getHeight(), row(6).getHeight());
        View taskLine = activity.findViewById(R.id.tv_calend_not_schedule);
        assertTrue(taskLine.getBottom() <= ((View) taskLine.getParent()).getHeight());
        // December 2026 starts on a Tuesday, so its row 6 runs from January 3 to 9, 2027, and
        // tapping column 0 moves to January. January 2027 starts on a Friday, so its row 1 column
        // 0 is December 27, 2026, and tapping it moves back.
        pickMonth(2026, 12);
        row(6).getChildAt(0).performClick();
        assertEquals("2027年1月", title());
        row(1).getChildAt(0).performClick();
        assertEquals("2026年12月", title());
    }

    @Test
    public void todayTextTellsTodaysTaskOrTheNearest() {
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        plans(now + " 10:00", "2099-01-01 10:00");
        open(null);
        // The today line fills only after the plans reply arrives, so the test waits for it to
        // become non-empty.
        TestSupport.idleUntil(() -> text(R.id.tv_calend_not_schedule).length() > 0);
        // A task dated today is named by its remark, even though a later task also exists.
        assertEquals("今天有日程安排随访：复查", text(R.id.tv_calend_not_schedule));

        // past tasks are not listed: the nearest coming one is named
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String next = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 10:00";
        // The plans are unsorted and include a past one, so the expected line names tomorrow's
        // task. It must skip both the past date and the later one listed first.
        plans("2099-01-01 10:00", "2000-01-01 10:00", next);
        // A second screen is built for the new plans; the first one is never finished, and the
        // helpers now read only the new one.
        open(null);
        TestSupport.idleUntil(() -> text(R.id.tv_calend_not_schedule).length() > 0);
        assertEquals("今天没有日程安排，您最近的日程安排是在" + next, text(R.id.tv_calend_not_schedule));
    }

    // the patient's plans become ones on DATES
    private void plans(String... dates) {
        // This replaces the server's whole plans list. Each entry belongs to patient p1 and
        // carries the remark text that the task lines show.
        JsonArray plans = new JsonArray();
        for (String date : dates) {
            JsonObject plan = new JsonObject();
            plan.addProperty("patientId", "p1");
            plan.addProperty("projectBeginDate", date);
            plan.addProperty("remarks", "复查");
            plans.add(plan);
        }
        server.state().add("plans", plans);
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(ShowCalendarActivity.class, intent).setup().get();
        calendar = (KCalendar) activity.findViewById(R.id.popupwindow_calendar);
    }

    private void pickMonth(int year, int month) {
        activity.findViewById(R.id.popupwindow_calendar_month).performClick();
        // The DatePicker is found by walking the dialog's view tree. updateDate takes a zero-based
        // month, hence month - 1, and the day is set to the 1st.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) first(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm click queued, so the title and grid are
        // read after the month has changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search is depth-first and returns the root itself when it matches, then checks children
     * left to right. It returns null when nothing in the tree is of the type, and a non-group root
     * that does not match ends the search at once.
     */
    private static View first(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // row 1..6 of the month grid (row 0 holds the week day names)
    private ViewGroup row(int row) {
        return (ViewGroup) calendar.getChildAt(row);
    }

    private String title() {
        return text(R.id.popupwindow_calendar_month);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
