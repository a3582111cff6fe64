/*
 * Downloads a URL to a local file on a new thread and reports to the listener on the given
 * context's main looper. Progress is posted after each chunk, but only when the server sends a
 * content length. At the end exactly one onSuccess is posted, and it is true only when the whole
 * body was written and both streams closed. Each call starts its own thread and shares no state
 * with other calls.
 */
package fenlavo.stormcancer.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 savePath，进度（百分比）与结果在主线程回调
 */
public class AppUpdateService {

    public interface OnProgressListener {

        void onProgress(int progress);

        void onSuccess(boolean isSuccess);
    }

    public static void startUpdate(Context context, final String url, final String savePath, final OnProgressListener listener) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the length is unknown, and then the check below skips
                    // progress reports.
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    // Creates any missing directories. A bare file name has no parent, so it ends
                    // in the catch and reports false.
                    new File(savePath).getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(savePath);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            // Long arithmetic avoids overflow on large files. For example, 4096
                            // bytes of 16384 gives 4096*100/16384 = 25. Several chunks can post
                            // the same value.
                            final int progress = (int) (done * 100 / total);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    success = true;
                } catch (Exception e) {
                    // Any failure, such as a bad URL or an I/O error, leaves success false.
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean isSuccess = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(isSuccess);
                    }
                });
            }
        }).start();
    }
}
