/*
 * Runs OkHttpClientManager's asynchronous calls against a stub server that is started before each
 * test and stopped after it: a signed form post, a multipart upload of a small file with fields,
 * and a post to a stopped server. One shared callback stores the reply text, or "error", in result
 * and records whether it ran on the main looper. Each test idles until result is set and then
 * checks both values.
 */
package fenlavo.stormcancer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlavo.stormcancer.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {

    private StubServer server;
    /**
     * These are one-element arrays, so the anonymous callback can write into final fields. JUnit
     * builds a fresh instance for each test, so they start empty each time.
     */
    private final String[] result = new String[1];
    private final boolean[] onMainThread = new boolean[1];

    private final OkHttpClientManager.ResultCallback<String> callback = new OkHttpClientManager.ResultCallback<String>() {
        @Override
        public void onError(Request request, Exception e) {
            // Recorded in both branches, so each test can check that its outcome is delivered on
            // the main thread.
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            result[0] = "error";
        }

        @Override
        public void onResponse(String response) {
            onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
            result[0] = response;
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formPostReachesServerAndAnswersOnMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000000");
        params.put("password", "123456");
        // The token is computed before it is put into the map, so it signs only mobile and
        // password and not itself.
        params.put("token", MD5Utils.getToken(params));
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/patientLogin", params, callback);
        TestSupport.idleUntil(() -> result[0] != null);

        assertTrue(onMainThread[0]);
        JSONObject reply = new JSONObject(result[0]);
        assertEquals("1", reply.getString("state"));
        assertEquals("p1", reply.getJSONObject("patient").getString("id"));
    }

    @Test
    public void uploadSendsFileAndFields() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("patientId", "p1");
        // The token signs only patientId and is computed from the separate map, because the fields
        // are passed as a Param array rather than as a map.
        OkHttpClientManager.Param[] fields = {new OkHttpClientManager.Param("patientId", "p1"),
                new OkHttpClientManager.Param("token", MD5Utils.getToken(params))};

        OkHttpClientManager.getUploadDelegate().postAsyn("http://203.0.113.10:7070/stormcancer/api/img ", "file", file, fields, callback);
        TestSupport.idleUntil(() -> result[0] != null);

        assertTrue(onMainThread[0]);
        JSONObject reply = new JSONObject(result[0]);
        assertEquals("1", reply.getString("state"));
        assertNotNull(reply.getString("userImg"));
        // The stub server keeps every upload it receives in its state, so exactly one entry shows
        // the multipart request arrived once.
        assertEquals(1, server.state().getAsJsonArray("uploads").size());
    }

    @Test
    public void unreachableServerCallsOnErrorOnMainThread() {
        // With the server stopped before the call, the connection fails, and the only way result
        // becomes "error" is through onError.
        server.stop();
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/patientIndex", new HashMap<String, String>(), callback);
        TestSupport.idleUntil(() -> result[0] != null);

        assertTrue(onMainThread[0]);
        assertEquals("error", result[0]);
    }
}
