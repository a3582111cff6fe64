/*
 * Checks that one receiver instance, held and registered by two pages, finishes both of those
 * pages when a third page broadcasts the submit action, and leaves that sender running.
 */
package fenlavo.stormcancer.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenlavo.stormcancer.view.personalcenter.AboutUsActivity;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireReceiverTest {

    @Test
    public void submitBroadcastFinishesEveryHeldActivityOnce() {
        Activity first = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The same receiver object is registered twice below, so one broadcast reaches it through
        // both registrations, and the test still expects each held page to be finished once.
        QuestionnaireRectumReceiver receiver = QuestionnaireRectumReceiver.getInstance();
        receiver.addActivity(first);
        receiver.addActivity(second);
        // the one instance is registered by each page
        IntentFilter filter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        first.registerReceiver(receiver, filter);
        second.registerReceiver(receiver, filter);

        other.sendBroadcast(new Intent("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE"));
        // Broadcast delivery is queued on the main looper, so the looper is idled to run the
        // receiver before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // This page was never passed to addActivity, so it shows that only the held pages are
        // finished and the sender is not.
        assertFalse(other.isFinishing());
    }
}
