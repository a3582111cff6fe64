/*
 * Checks that when the chat client loses its server connection while the main screen is up, the
 * user is shown a toast. The patient is logged in to the chat client first and logged out at the
 * end, after the activity is torn down, so later tests find the client logged out with no
 * conversations.
 */
package fenlavo.stormcancer.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.fragment.MainChatFragmentTest;
import fenlavo.stormcancer.view.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyConnectionListenerTest {

    @Test
    public void lostChatConnectionIsToldToTheUser() {
        MainChatFragmentTest.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EMClient.getInstance().dropConnectionFromServer(207);
        // The toast comes asynchronously, so the test idles until one exists instead of asserting
        // at once.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("与聊天服务器的连接已断开", ShadowToast.getTextOfLatestToast());
        // told on this screen (not by a listener a finished screen left behind)
        assertSame(controller.get(), ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext"));
        // The activity goes first so its listener is gone before logOut clears the chat client.
        controller.pause().stop().destroy();
        MainChatFragmentTest.logOut();
    }
}
