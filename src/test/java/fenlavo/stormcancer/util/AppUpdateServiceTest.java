/*
 * Downloads files from the stub server through AppUpdateService.startUpdate. A successful download
 * must report progress ending at 100, then true, and must leave the served bytes in the target
 * file. A file the server lacks must report false as its first report and leave no target file
 * behind.
 */
package fenlavo.stormcancer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlavo.stormcancer.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateServiceTest {

    /** Downloads URL to TARGET; the progress reports, then the result. */
    static List<Object> download(String url, File target) {
        // Progress values are added as Integers and the result as a Boolean, so one list keeps
        // both in the order they arrived.
        final List<Object> reports = new ArrayList<>();
        AppUpdateService.startUpdate(RuntimeEnvironment.getApplication(), url, target.getPath(), new AppUpdateService.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                reports.add(progress);
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                reports.add(isSuccess);
            }
        });
        // The wait ends only once the last report is a Boolean, which only onSuccess adds, so
        // progress reports alone keep it idling.
        TestSupport.idleUntil(() -> !reports.isEmpty() && reports.get(reports.size() - 1) instanceof Boolean);
        return reports;
    }

    @Test
    public void downloadsWithProgressOrFails() throws Exception {
        StubServer server = TestSupport.startServer();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<Object> reports = download("http://203.0.113.10:7070/stormcancer/img/a1.png", new File(dir, "scd_v2.apk"));
        // The result comes last, so the entry just before it must be the final progress value,
        // 100.
        assertEquals(100, reports.get(reports.size() - 2));
        assertEquals(true, reports.get(reports.size() - 1));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/a1.png")), Files.readAllBytes(new File(dir, "scd_v2.apk").toPath()));

        // Here false is the first report, meaning no progress was reported before the failure.
        assertEquals(false, download("http://203.0.113.10:7070/stormcancer/img/none.apk", new File(dir, "scd_v3.apk")).get(0));
        assertFalse(new File(dir, "scd_v3.apk").exists());
        server.stop();
    }
}
