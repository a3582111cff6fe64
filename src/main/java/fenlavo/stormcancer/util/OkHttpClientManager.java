/*
 * Sends form-encoded and multipart POSTs through one shared OkHttp client. Both routes go through
 * deliver, which enqueues the call and hands the outcome to the callback on the main thread
 * through a main-looper Handler. A non-2xx status and a failed body read take the same onError
 * path as a network failure, so a request ends in either onError or onResponse with the body as a
 * String. Callbacks can therefore touch views directly.
 */
package fenlavo.stormcancer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：异步表单POST与文件上传，回调都在主线程
 */
public class OkHttpClientManager {

    /**
     * One shared client, so all requests share its connection pool and dispatcher threads.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper so callbacks run on the UI thread whatever thread calls in.
     */
    private static Handler mDelivery = new Handler(Looper.getMainLooper());
    private static UploadDelegate mUploadDelegate = new UploadDelegate();

    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Fields are added in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return mUploadDelegate;
    }

    private static void deliver(final Request request, final ResultCallback<String> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Thrown here so a bad status is handled by the same catch as a read
                        // error. The message carries the code, such as "HTTP 500".
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read fully on OkHttp's worker thread before posting, because
                    // reading blocks and the response is closed in finally.
                    final String body = response.body().string();
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Reuses onFailure so this error is also posted to the main thread.
                    onFailure(call, e);
                } finally {
                    // Runs after the body was read or the failure was posted.
                    response.close();
                }
            }
        });
    }

    /**
     * 文件上传
     */
    public static class UploadDelegate {

        /**
         * The text params are added first, then the file part under fileKey. That part uses the
         * file's own name and is sent as application/octet-stream.
         */
        public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback<String> callback) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
            builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            deliver(new Request.Builder().url(url).post(builder.build()).build(), callback);
        }
    }

    /**
     * deliver only ever supplies String responses.
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * A text field for multipart uploads. UploadDelegate reads its fields directly.
     */
    public static class Param {

        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
