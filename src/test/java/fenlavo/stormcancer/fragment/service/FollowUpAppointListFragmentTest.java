/*
 * Tests the follow-up list in the service tab of the main screen: p1's plans with their state
 * texts, which page a tap opens, paging by pull gestures, recovery after failed requests, the
 * return to page one after a restart, and the empty state. Each test calls open() first, which
 * sets controller, main and list for the helpers. The server is started per test instance and
 * stopped in tearDown, and plans are added by editing its state JSON before the pull that loads
 * them.
 */
package fenlavo.stormcancer.fragment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.view.followup.AddAppointActivity;
import fenlavo.stormcancer.view.followup.FollowUpPlanDetialActivity;
import fenlavo.stormcancer.view.followup.FollowUpServiceRecordDetialActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FollowUpAppointListFragmentTest {
    private final StubServer server = TestSupport.startServer();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMyPlansWithTheirStatesAndOpensThem() {
        open();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout_followupFragemt);
        // The three tab titles joined with spaces.
        assertEquals("随访 门诊 住院", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // row() gives a plan row's visible texts in layout order.
        assertEquals("[2027-01-08 09:30, 预约成功 , 姓名：陈明, 联系方式：13900000003, 详细地址：北京市朝阳区幸福路1号, 预约原因：化疗后随访, 随访方式：上门随访]",
                row(0).toString());
        assertEquals("[2026-12-08 10:00,  预约失败 , 姓名：刘芳, 联系方式：13900000004, 详细地址：北京市朝阳区幸福路1号, 失败原因：医生当天出诊，请改约其他时间]",
                row(1).toString());
        assertEquals("[2026-11-20 09:00,  已完成 , 姓名：陈明, 联系方式：13900000003, 详细地址：北京市朝阳区幸福路1号, 随访方式：电话随访]",
                row(2).toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lila_addAppoint_FollowUpAppointFragment).getVisibility());

        // The tap target depends on the plan: position 3 opens the service record page for f1,
        // position 1 the plan page for f3.
        assertEquals(FollowUpServiceRecordDetialActivity.class.getName() + " f1", click(3));
        assertEquals(FollowUpPlanDetialActivity.class.getName() + " f3", click(1));

        ViewGroup pages = (ViewGroup) main.findViewById(R.id.viewpager_followupFragemt);
        tabs.getTabAt(2).select();
        // Selecting the third tab and idling builds the other pages, whose texts include both
        // labels.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pages).containsAll(Arrays.asList("门诊", "住院")));

        // its view made again, the service tab still has just its three pages
        FragmentManager fm = main.getSupportFragmentManager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; position 3
        // is the service tab. Detaching and reattaching with commitNow rebuilds its view at once.
        Fragment service = fm.findFragmentByTag("android:switcher:" + R.id.vp_content_mainactivity + ":3");
        fm.beginTransaction().detach(service).commitNow();
        fm.beginTransaction().attach(service).commitNow();
        // Looked up again because the rebuilt view has a new tab layout.
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabLayout_followupFragemt)).getTabCount());
    }

    @Test
    public void pullsReloadPageOneAndAppendTheNextWithEveryStateText() {
        open();
        // Each two-character code gives one added plan's state (first character) and type
        // (second).
        String[] kinds = "01 02 22 51 61 11 11 11 11 11".split(" ");
        for (int i = 0; i < kinds.length; i++) {
            // Gson's parser accepts the unquoted names and values of these strings.
            server.state().getAsJsonArray("plans").add(JsonParser.parseString("{id:x" + i + ",patientId:p1,doctorId:d4,state:'"
                    + kinds[i].charAt(0) + "',type:'" + kinds[i].charAt(1) + "',tel:'',address:医院,remarks:复查,way:电话}"));
        }
        pull(100);
        // Ten added plans plus p1's three make 13; page one shows ten plus the header, 11 rows.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("[ 预约中 , 等待医生确认, 暂无, 详细地址：医院, 预约原因：复查]", row(9).subList(1, 6).toString());
        assertEquals("[ 医生预约 , 姓名：刘芳, 联系方式：13900000004, 详细地址：北京市朝阳区幸福路1号]", row(8).subList(1, 5).toString());
        assertEquals("[医生预约成功 , 姓名：刘芳, 联系方式：13900000004, 详细地址：北京市朝阳区幸福路1号]", row(7).subList(1, 5).toString());
        assertEquals(" 预约失败 ", row(6).get(1));
        assertEquals(" 预约失败 ", row(5).get(1));

        // The last row is selected so the drag up asks for the next page.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        pull(-100);
        // 14 rows are the header plus all 13 plans.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 14);
        assertEquals("2026-11-20 09:00", row(12).get(0));

        // back from a plan's page, the list is page one again
        controller.pause().stop().restart().start().resume();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() != 14);
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void failedPullsEndTheRefreshAndAReusedRowShowsItsOwnPlan() {
        open();
        for (int i = 0; i < 10; i++) {
            server.state().getAsJsonArray("plans").add(JsonParser.parseString("{id:x" + i
                    + ",patientId:p1,doctorId:d5,state:'0',type:'2',tel:'',address:医院,remarks:复查}"));
        }
        // A failed pull down, then one that succeeds, must still load page one.
        failedPull(100);
        pull(100);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 11);
        // a doctor's appointment drawn in the row that showed plan f3
        assertEquals("[,  医生预约 , 姓名：赵志强, 联系方式：13900000005, 详细地址：北京市朝阳区幸福路1号]", texts(list.getChildAt(1)).toString());

        // Then the same at the end of the list: a failed pull up, then one that succeeds, must
        // reach all 13 plans plus the header.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        failedPull(-100);
        pull(-100);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 14);
    }

    @Test
    public void withNoPlanTheEmptyViewOffersBooking() {
        open();
        // JsonObject.add replaces the existing "plans" member with an empty array.
        server.state().add("plans", new JsonArray());
        pull(100);
        // Only the header row remains.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.lila_addAppoint_FollowUpAppointFragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rela_addAppoint_FollowUpAppointFragment).getVisibility());
        main.findViewById(R.id.btn_addAppoint_FollowUpAppointFragment).performClick();
        // The booking screen is started for a result, so it is read from that queue.
        assertEquals(AddAppointActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // the logged-in patient opens the service tab and waits for p1's three plans (after the list's header)
    private void open() {
        TestSupport.saveLogin();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.main_service).performClick();
        list = ((PullToRefreshListView) main.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment)).getRefreshableView();
        // both first loads (the view's and onStart's) answered, so neither lands after a later pull's
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4 && ShadowLog.getLogsForTag("FollowUpAppointListFrag").size() >= 2);
    }

    // taps list row I (the header is 0): the page started and its plan
    private String click(int i) {
        list.performItemClick(list.getChildAt(i), i, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        return started.getComponent().getClassName() + " " + started.getStringExtra("followUpPlanId");
    }

    // a finger drags DY pixels over the list
    private void pull(int dy) {
        View ptr = main.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment);
        // Both events share the down time t; the up comes 100 ms later.
        long t = SystemClock.uptimeMillis();
        // Down at y 200, up at 200 + DY: a positive DY drags down, a negative one drags up.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }

    // a drag of DY with the server unreachable: the refresh indicator shows, then goes
    private void failedPull(int dy) {
        // The header row's first child is the refresh indicator, taken before the pull.
        View indicator = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        System.setProperty("http.proxyPort", "1");
        pull(dy);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        TestSupport.idleUntil(() -> indicator.getVisibility() == View.GONE);
        // The port is restored only after the indicator is gone, once the failed request has
        // finished.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    // the shown texts of plan row I
    private List<String> row(int i) {
        // Adds one to skip the header row.
        return texts(list.getAdapter().getView(i + 1, null, list));
    }

    private static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        // A TextView counts only if its own visibility is VISIBLE; groups are walked whatever
        // their visibility, depth first in child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            l.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return l;
    }
}
