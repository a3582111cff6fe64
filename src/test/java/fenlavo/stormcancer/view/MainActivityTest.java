/*
 * Checks that the launcher intent opens MainActivity, whose five radio tabs drive a five-page
 * pager that starts on the index tab. With no saved login, the chat, service and my tabs start
 * LoginActivity and leave both the checked tab and the page on popular. After saveLogin, the same
 * taps switch to pages 2, 3 and 4. A first back press only shows a toast, and a second one
 * finishes the activity.
 */
package fenlavo.stormcancer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;
import fenlavo.stormcancer.widget.CommonViewPager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromLauncherAndGuardsTabsBehindLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves this intent from the manifest's launcher entry, so this
        // also checks that MainActivity is the declared entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.menugroup_mainactivity);
        CommonViewPager pages = (CommonViewPager) activity.findViewById(R.id.vp_content_mainactivity);
        assertEquals(5, tabs.getChildCount());
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(R.id.main_index, tabs.getCheckedRadioButtonId());

        activity.findViewById(R.id.main_popular).performClick();
        // The popular tab needs no login and maps to page 1, just after index at page 0.
        assertEquals(1, pages.getCurrentItem());
        // getNextStartedActivity removes the intent it returns, so each pass checks only the start
        // caused by its own tap.
        for (int tab : new int[]{R.id.main_chat, R.id.main_service, R.id.main_my}) {
            activity.findViewById(tab).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
            // The checked radio stays on popular, so a guarded tap is undone in the tab bar as
            // well as the pager.
            assertEquals(R.id.main_popular, tabs.getCheckedRadioButtonId());
            assertEquals(1, pages.getCurrentItem());
        }

        // The login is saved while this activity is still open, and the next taps succeed, so the
        // guard reads the login at each click.
        TestSupport.saveLogin();
        activity.findViewById(R.id.main_chat).performClick();
        assertEquals(2, pages.getCurrentItem());
        activity.findViewById(R.id.main_service).performClick();
        assertEquals(3, pages.getCurrentItem());
        activity.findViewById(R.id.main_my).performClick();
        assertEquals(4, pages.getCurrentItem());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次back键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes straight after the first, inside whatever interval the activity
        // allows, so it finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
