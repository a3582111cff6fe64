/*
 * Seeds the stub server with extra doctors and follow-up records for patient p1, then on each list
 * checks that failed pulls end their refresh and that the following pull up loads the rest. The
 * server is started in the field initializer, once per test instance, and stopped in tearDown.
 * failedPullsThenNextPage runs over the general practitioner page, the specialist page and the
 * report list in turn and returns the list, so the report list can be checked again after a
 * restart.
 */
package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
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
        // 22 doctors alternating in kind give 11 of each; the 13 expected per list means two of
        // each kind were already assigned to p1. Each id also goes into p1's doctorIds so the
        // lists include it.
        for (int i = 0; i < 22; i++) {
            JsonObject doctor = new JsonObject();
            doctor.addProperty("id", "x" + i);
            doctor.addProperty("kind", i % 2 == 0 ? "generalPractitioner" : "specialist");
            state.getAsJsonArray("doctors").add(doctor);
            state.getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonArray("doctorIds").add("x" + i);
        }
        // Ten records on plan f2 plus the one already there make the 11 the report list shows in
        // full.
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
        // Waits for the count to leave 12 (header plus all 11 records), then expects 11, page one
        // again.
        TestSupport.idleUntil(() -> records.getCount() != 12);
        assertEquals(11, records.getCount());
    }

    // with the server unreachable a pull down and a pull up end their refresh; then a pull up shows ALL rows
    private ListView failedPullsThenNextPage(Activity activity, int id, int all) {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        // Ten rows plus the header is a full page one.
        TestSupport.idleUntil(() -> list.getCount() == 10 + 1);
        TestSupport.failedPulls(list, server);
        TestSupport.pull(list, 1);
        // ALL counts rows without the header, hence the added one.
        TestSupport.idleUntil(() -> list.getCount() == all + 1);
        return list;
    }
}
