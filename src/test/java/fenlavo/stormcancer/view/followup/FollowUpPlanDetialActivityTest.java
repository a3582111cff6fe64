/*
 * Opens the service-record detail screen for a completed plan against a StubServer with a saved
 * login and waits for its state text to fill in. It then compares twelve labels joined with bars,
 * and the cells of the single drug row. Finally it opens the plan detail screen with an id the
 * server lacks and waits for the failure toast.
 */
package fenlavo.stormcancer.view.followup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FollowUpPlanDetialActivityTest {
    /**
     * Each test instance starts its own server, which tearDown stops.
     */
    private final StubServer server = TestSupport.startServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void completedPlanShowsAsServiceRecordWithVitalsAndDrugsAndAnUnknownOneFails() {
        TestSupport.saveLogin();
        Activity a = Robolectric.buildActivity(FollowUpServiceRecordDetialActivity.class,
                new Intent().putExtra("followUpPlanId", "f1")).setup().get();
        // Loading is asynchronous and the state label stays empty until the response arrives, so
        // the test waits on it rather than idling once.
        TestSupport.idleUntil(() -> !text(a, R.id.tv_state_FollowUpPlanDetialActivity).isEmpty());
        String shown = "";
        for (int id : new int[]{R.id.tv_state_FollowUpPlanDetialActivity, R.id.tv_Name_FollowUpPlanDetialActivity,
                R.id.tv_projectBeginDate_FollowUpPlanDetialActivity, R.id.tv_address_FollowUpPlanDetialActivity,
                R.id.tv_tel_FollowUpPlanDetialActivity, R.id.tv_reason_FollowUpPlanDetialActivity,
                R.id.tv_temperature_FollowUpPlanDetialActivity, R.id.tv_pulseRate_FollowUpPlanDetialActivity,
                R.id.tv_respiratoryRate_FollowUpPlanDetialActivity, R.id.tv_ache_FollowUpPlanDetialActivity,
                R.id.tv_untowardEffect_FollowUpPlanDetialActivity, R.id.tv_stupefacient_FollowUpPlanDetialActivity}) {
            shown += text(a, id) + "|";
        }
        // The vitals labels carry unit prefixes added by the screen, and the state text keeps its
        // surrounding spaces.
        assertEquals(" 已完成 |张三|2026-11-20 09:00|北京市朝阳区幸福路1号|13800000000|术后复查|体温(T) °C：36.5|脉率(P) 次/min：72"
                + "|呼吸频率(R) 次/min：18|无|轻度乏力|无|", shown);
        ListView drugs = (ListView) a.findViewById(R.id.lv_drugTherapieList_FollowUpPlanDetialActivity);
        // Exactly one child, and that child is the drug row itself, so this list has no header row
        // ahead of it.
        assertEquals(1, drugs.getChildCount());
        ViewGroup row = (ViewGroup) drugs.getChildAt(0);
        String drug = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            drug += ((TextView) row.getChildAt(i)).getText() + " ";
        }
        assertEquals("阿司匹林 100 mg 每日一次 ", drug);

        // Only the toast is checked here, so the activity is not kept.
        Robolectric.buildActivity(FollowUpPlanDetialActivity.class, new Intent().putExtra("followUpPlanId", "f9")).setup();
        TestSupport.idleUntil(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
