/*
 * Checks that the patient follow-up screen has exactly two tabs, labelled message and score in
 * that order. After selecting the second tab and idling the looper, it checks that the view pager
 * holds text views showing both labels. texts walks the tree depth first and wraps each TextView's
 * text in bars, so contains matches only whole texts.
 */
package fenlavo.stormcancer.view.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenlavo.stormcancer.R;

@RunWith(RobolectricTestRunner.class)
public class FollowUpPatientMainActivityTest {

    @Test
    public void opensWithItsTwoTabsAndPages() {
        FollowUpPatientMainActivity a = Robolectric.buildActivity(FollowUpPatientMainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout_follow_patient_Activity);
        assertEquals(2, tabs.getTabCount());
        assertEquals("随访消息 评分", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        String pages = texts(a.findViewById(R.id.viewpager_follow_patient_Activity));
        // The collected text is the failure message, so a failing run prints what the pager
        // actually showed.
        assertTrue(pages, pages.contains("|随访消息|") && pages.contains("|评分|"));
    }

    private static String texts(View v) {
        String s = v instanceof TextView ? "|" + ((TextView) v).getText() + "|" : "";
        // Recurses into every child of a group and adds nothing for views that are neither a
        // TextView nor a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
