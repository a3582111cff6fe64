/*
 * Exercises the chat screen under Robolectric, logging in and out through MainChatFragmentTest's
 * helpers around each test and opening the activity with the extras the doctors list sends. The
 * send test types into the input row and taps send. It then checks the message row, the cleared
 * box and the chat client's conversation for the doctor id, and destroys the activity and opens a
 * new one to see the message loaded again. The other test checks that the title falls back to the
 * doctor id when no name is given, and that onBack finishes the activity.
 */
package fenlavo.stormcancer.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.MainChatFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Set by open, and tearDown ends whatever it holds, so each test must open the activity before
     * it finishes or tearDown fails on null.
     */
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() {
        MainChatFragmentTest.logIn();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MainChatFragmentTest.logOut();
    }

    // as My doctors opens it: doctorId, and doctorName when given
    private ChatActivity open(String doctorId, String doctorName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("doctorId", doctorId);
        if (doctorName != null) {
            intent.putExtra("doctorName", doctorName);
        }
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Runs work posted to the main looper during setup so the title and the message list are
        // filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ViewGroup chat(ChatActivity activity) {
        // Child 0 of the container is the chat view. Inside it, child 0 is the message list and
        // child 1 is the input row, which holds the text box and then the send button.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_container_chatActivity)).getChildAt(0);
    }

    private static String line(ChatActivity activity, int i) {
        return ((TextView) ((ListView) chat(activity).getChildAt(0)).getChildAt(i)).getText().toString();
    }

    @Test
    public void sendsAMessageToTheDoctorAndShowsItAgainOnReopening() {
        ChatActivity activity = open("d1", "王建国");
        assertEquals("王建国", ((TextView) activity.findViewById(R.id.tv_title_chatActivity)).getText().toString());
        ViewGroup input = (ViewGroup) chat(activity).getChildAt(1);
        EditText box = (EditText) input.getChildAt(0);
        box.setText("医生您好，我想预约复查");
        input.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("p1: 医生您好，我想预约复查", line(activity, 0));
        assertEquals("", box.getText().toString());
        List<EMMessage> stored = EMClient.getInstance().chatManager().getConversation("d1").getAllMessages();
        assertEquals(1, stored.size());
        assertEquals("d1", stored.get(0).getTo());

        // The first instance is ended here because the next open replaces controller, which leaves
        // tearDown to end only the second one.
        controller.pause().stop().destroy();
        activity = open("d1", "王建国");
        assertEquals("p1: 医生您好，我想预约复查", line(activity, 0));
    }

    @Test
    public void titleFallsBackToDoctorIdAndBackCloses() {
        ChatActivity activity = open("d3", null);
        assertEquals("d3", ((TextView) activity.findViewById(R.id.tv_title_chatActivity)).getText().toString());
        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }
}
