/*
 * Tests the chat tab and chat-driven behaviour of the main screen: the conversation list with
 * doctor names and avatars, opening a chat, the runtime permission request, and what a new message
 * does in the foreground and in the background. Messages arrive through the chat client's
 * deliverFromServer, while names and avatars come from the stub server. setUp wraps the default
 * ProxySelector to record requested URIs, starts the server and logs in; tearDown undoes these in
 * reverse, so every test must call start() to set the controller. logIn and logOut are public
 * static so MyConnectionListenerTest shares the same chat login.
 */
package fenlavo.stormcancer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.TestSupport;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.view.chat.ChatActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainChatFragmentTest {
    private static final String IMG = "http://203.0.113.10:7070/stormcancer/img/";
    /**
     * Image loader threads add here while the test iterates at 540, so a copy-on-write list lets
     * iteration run without concurrent modification errors.
     */
    private final List<URI> fetched = new CopyOnWriteArrayList<>();
    private ProxySelector proxySelector;
    private StubServer server;
    private ActivityController<MainActivity> controller;

    /** Logs the demo patient p1 in as LoginActivity does: the saved login and the chat service. */
    public static void logIn() {
        TestSupport.saveLogin();
        // The callbacks are empty: the login outcome is neither awaited nor checked.
        EMClient.getInstance().login("p1", "123456", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Leaves the chat stand-in as found: no conversations of p1, no profile provider, logged out. */
    public static void logOut() {
        // Clearing the conversations and the profile provider keeps one test's chats and lookups
        // from reaching the next.
        EMClient.getInstance().chatManager().getAllConversations().clear();
        EaseUI.getInstance().setUserProfileProvider(null);
        EMClient.getInstance().logout(true);
    }

    @Before
    public void setUp() {
        // records every URI an HttpURLConnection (the image loader) asks a proxy for
        proxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                fetched.add(uri);
                // Delegates to the saved selector, so connections go through the same proxy as
                // before and are only recorded.
                return proxySelector.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                proxySelector.connectFailed(uri, sa, e);
            }
        });
        server = TestSupport.startServer();
        logIn();
    }

    @After
    public void tearDown() {
        // Reverse order of setUp: the screen goes before the chat logout and the server stop, and
        // the original selector comes back last.
        controller.pause().stop().destroy();
        logOut();
        server.stop();
        ProxySelector.setDefault(proxySelector);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static ListView list(MainActivity activity) {
        // fl_chat's first child holds the list at index 1; its sibling at index 0 is checked at
        // 535 to be hidden once conversations exist.
        return (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.fl_chat)).getChildAt(0)).getChildAt(1);
    }

    // row I as "name: last message"
    private static String row(ListView list, int i) {
        // A row's second child holds two texts, the name and then the last message.
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText() + ": " + ((TextView) texts.getChildAt(1)).getText();
    }

    private boolean fetched(String uri) {
        return fetched.contains(URI.create(uri));
    }

    @Test
    public void listsMyConversationsByDoctorNameAndOpensTheChat() {
        // Delivered before the activity starts, so the first load must pick up existing
        // conversations.
        EMClient.getInstance().chatManager().deliverFromServer("d1", "请按时复查");
        EMClient.getInstance().chatManager().deliverFromServer("d7", "你好");
        MainActivity activity = start();
        activity.findViewById(R.id.main_chat).performClick();
        final ListView list = list(activity);
        // The doctor's name comes from the server after the rows appear, so the wait includes it.
        TestSupport.idleUntil(() -> list.getChildCount() == 2 && row(list, 1).startsWith("王建国"));

        assertEquals(View.GONE, ((ViewGroup) list.getParent()).getChildAt(0).getVisibility());
        // d7 is not one of the server's doctors, so its row shows a generic name; delivered last,
        // it is listed first.
        assertEquals("doctor: 你好", row(list, 0));
        assertEquals("王建国: 请按时复查", row(list, 1));
        // pictured by the doctor's avatar; the unknown peer's fallback at an outside host is never fetched
        TestSupport.idleUntil(() -> fetched(IMG + "d1.png"));
        for (URI uri : fetched) {
            assertFalse(uri.toString(), uri.toString().contains("niutuku"));
        }

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 with six permissions: the four the next test grants beforehand plus
        // CALL_PHONE and CAMERA.
        assertEquals(1, asked.requestCode);
        assertEquals(6, asked.requestedPermissions.length);

        // Row 1 is d1 and carries its name; row 0 is d7, whose intent has no doctorName.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d1", chat.getStringExtra("doctorId"));
        assertEquals("王建国", chat.getStringExtra("doctorName"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("d7", chat.getStringExtra("doctorId"));
        assertNull(chat.getStringExtra("doctorName"));
    }

    @Test
    public void permissionsAskedAreOnlyThoseNotYetGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.VIBRATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With four of the six granted, the request lists only the other two, in this order.
        MainActivity activity = start();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The first activity is torn down before the second starts; the controller field then
        // points at the second, which tearDown destroys.
        controller.pause().stop().destroy();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        activity = start();
        // Null means no request at all once all six are granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void newMessageInFrontRefreshesVibratesNotifiesAndOpensChatTab() {
        MainActivity activity = start();
        final ListView list = list(activity);
        // Delivered after the screen is up, so the list must refresh on its own.
        EMClient.getInstance().chatManager().deliverFromServer("d2", "检查结果已出");
        TestSupport.idleUntil(() -> list.getChildCount() == 1 && row(list, 0).startsWith("李秀兰"));

        assertEquals("李秀兰: 检查结果已出", row(list, 0));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records a 100 ms vibration.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals("你有一条新消息", notificationText(activity));
        // A new message switches the bottom bar to the chat tab.
        assertEquals(R.id.main_chat, ((RadioGroup) activity.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
    }

    @Test
    public void newMessageInBackgroundNotifiesWithoutVibrating() {
        MainActivity activity = start();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // The shadow now reports the app's process as in the background.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        EMClient.getInstance().chatManager().deliverFromServer("d2", "检查结果已出");
        // Polled because the notification comes asynchronously.
        TestSupport.idleUntil(() -> notificationText(activity) != null);

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // In the background there is a notification and a tab switch but no vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(R.id.main_chat, ((RadioGroup) activity.findViewById(R.id.menugroup_mainactivity)).getCheckedRadioButtonId());
    }

    private static String notificationText(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first notification's text, or null when none was posted, so callers can poll for it.
        return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
