package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.personalcenter.MyDoctorActivity;
import fenlavo.stormcancer.view.personalcenter.MyReportActivity;
import stubserver.StubServer;

/** The doctor lists and the follow-up report list of the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class FragmentListsTest {
    private final StubServer server = TestSupport.startServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void failedPullsEndTheRefreshAndTheNextPullUpAsksTheSamePage() {
        TestSupport.saveLogin();
        JsonObject state = server.state();
        for (int i = 0; i < 22; i++) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("id", "x" + i);
            doctor.addProperty("kind", i % 2 == 0 ? "generalPractitioner" : "specialist");
            state.getAsJsonArray("doctors").add(doctor);
            state.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonArray("doctorIds").add("x" + i);
        }
        for (int i = 0; i < 10; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("id", "x" + i);
            record.addProperty("followUpPlanId", "f2");
            state.getAsJsonArray("records").add(record);
        }

        Activity doctors = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        failedPullsThenNextPage(doctors, R.id.lv_doctors_MyDoctorGeneralPractitionerFragment, 13);
        ((TabLayout) doctors.findViewById(R.id.tabLayout_MyDoctorActivity)).getTabAt(2).select();
        failedPullsThenNextPage(doctors, R.id.lv_doctors_MyDoctorSpecialistFragment, 13);
        ActivityController<MyReportActivity> report = Robolectric.buildActivity(MyReportActivity.class).setup();
        ListView records = failedPullsThenNextPage(report.get(), R.id.lv_followupPlans_FollowUpReportFragment, 11);

        // back from a record's page, the list is page one again
        report.pause().stop().restart().start().resume();
        TestSupport.idleUntil(() -> records.getCount() != 12);
        assertEquals(11, records.getCount());
    }

    // with the server unreachable a pull down and a pull up end their refresh; then a pull up shows ALL rows
    private ListView failedPullsThenNextPage(Activity activity, int id, int all) {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getCount() == 10 + 1);
        View indicator = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        System.setProperty("http.proxyPort", "1");
        for (int dir = -1; dir <= 1; dir += 2) {
            pull(list, dir);
            assertEquals(View.VISIBLE, indicator.getVisibility());
            TestSupport.idleUntil(() -> indicator.getVisibility() == View.GONE);
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        pull(list, 1);
        TestSupport.idleUntil(() -> list.getCount() == all + 1);
        return list;
    }

    // scrolls LIST to its end in direction DIR (1 bottom, -1 top), then drags on beyond it
    private static void pull(ListView list, int dir) {
        while (list.canScrollList(dir)) {
            list.scrollListBy(100 * dir);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 - 100 * dir, 0));
    }
}
