package fenlavo.stormcancer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in API server reached through the proxy setting, a saved login, bounded waits.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server on a free port and points the proxy setting at it. */
    public static StubServer startServer() {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Saves the demo patient's login as LoginActivity does. */
    public static void saveLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPref", Context.MODE_PRIVATE).edit()
                .putString("patientId", "p1")
                .putString("patientName", "张三")
                .putString("userMobile", "13800000000")
                .putString("userImg", "/stormcancer/img/p1.png")
                .commit();
    }

    /** The media store as a gallery answers it: every image's DATA column is the given picture (null: none). */
    public static void galleryHolds(File picture) {
        GalleryProvider.picture = picture == null ? null : picture.getAbsolutePath();
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
    }

    public static class GalleryProvider extends ContentProvider {
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Scrolls LIST to its end in direction DIR (1 bottom, -1 top), then drags on beyond it: a pull to refresh. */
    public static void pull(ListView list, int dir) {
        while (list.canScrollList(dir)) {
            list.scrollListBy(100 * dir);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View view = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 - 100 * dir, 0));
    }

    /** With the server unreachable, a pull down and a pull up of LIST each show its indicator, then end it. */
    public static void failedPulls(ListView list, StubServer server) {
        View indicator = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        System.setProperty("http.proxyPort", "1");
        for (int dir = -1; dir <= 1; dir += 2) {
            pull(list, dir);
            assertEquals(View.VISIBLE, indicator.getVisibility());
            idleUntil(() -> indicator.getVisibility() == View.GONE);
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
