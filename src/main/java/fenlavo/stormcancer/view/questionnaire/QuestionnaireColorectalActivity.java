/*
 * Shows a web questionnaire page in a WebView and connects it to native code through an object
 * exposed to page scripts as "android". The page can close the activity, report a submit result
 * that appears in a non-cancelable dialog whose button finishes the activity, or ask for a
 * picture. A picture request opens a menu that starts the album or the camera. onActivityResult
 * then resolves the image to a file path, copies it into a stormcancer folder on external storage,
 * and uploads the copy with the stored patientId and a token. On success the returned image
 * address goes to the handler as message 1003, which passes it to the page's setct function.
 */
package fenlavo.stormcancer.view.questionnaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.widget.CommonPopupWindow;

/**
 * 结直肠问卷
 */
public class QuestionnaireColorectalActivity extends AppCompatActivity {

    private WebView webView;
    private SharedPreferencesUtils loginPref;
    /**
     * Read once in initData. It is sent both as the upload parameter and as the only entry of the
     * map the token is computed from.
     */
    private String patientId;
    /**
     * Set just before the camera is launched and read back in onActivityResult. Fields are not
     * saved across activity recreation, so it can be null when the camera result arrives.
     */
    private File camaraImageFile;
    /**
     * Absolute path of the latest copy made by dealWithPic. submitPic uploads the file at this
     * path, so dealWithPic must set it before calling submitPic.
     */
    private String userImgPathNative = "";
    /**
     * Written by the upload callback from the server's userImg value and read by the handler when
     * message 1003 arrives.
     */
    private String userImgPathOnline = "";

    /**
     * Passed to startActivityForResult and compared against requestCode in onActivityResult to
     * tell album results from camera results.
     */
    private static final int RESULTCODE_ALBUM = 101;
    private static final int RESULTCODE_CAMERA = 102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The page starts loading before patientId is read; that is fine because patientId is only
        // needed once an upload begins.
        initView();
        initData();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        setUpWebView();
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
    }

    private void setUpWebView() {

        WebSettings settings = webView.getSettings();
        // Page scripts need JavaScript both to run and to call the "android" bridge.
        settings.setJavaScriptEnabled(true);// 设置支持javascript
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // Loading the URL in the same view and returning true keeps every link navigation inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // js是否可以与android交互，webview中允许有js和android交互
        addJsInterface();

        // The bridge is registered before this load because a JavaScript interface only becomes
        // visible to pages loaded after it was added.
        webView.loadUrl("http://203.0.113.10:7070/stormcancer/H5/news/colorectal.html");

    }

    public void onBack(View view) {
        // Back navigation is handed to the page's backtrack function rather than finishing
        // directly; the page can later call closePage to end the activity.
        webView.loadUrl("javascript:backtrack()");
    }

    private void addJsInterface() {
        // Only the methods of MethodObject annotated with @JavascriptInterface can be called from
        // page scripts through "android".
        webView.addJavascriptInterface(new MethodObject(), "android");
    }

    /**
     * Bridge methods are invoked on a WebView background thread, so any UI work inside them is
     * posted with runOnUiThread.
     */
    class MethodObject {
        @JavascriptInterface
        public void closePage() {
            finish();
        }

        @JavascriptInterface
        public void submitSuccessandroid(final String s) {
            Log.e("pppppppppppppppppppp", s);
            //弹出对话框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_select_submit_dialog, null);
                    TextView tvSub = (TextView) view.findViewById(R.id.tv_dialog_finish);
                    TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
                    // The text passed in by the page is shown unchanged as the dialog message.
                    tvContent.setText(s);
                    tvSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

                    AlertDialog.Builder dialog = new AlertDialog.Builder(QuestionnaireColorectalActivity.this);
                    dialog.setView(view);
                    // Because the dialog cannot be cancelled, the only way out is the finish
                    // button, which closes the whole activity.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void selectPic() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(QuestionnaireColorectalActivity.this, "点击图片");
                    //弹出对话框
                    CommonPopupWindow commonPopupWindow = new CommonPopupWindow(QuestionnaireColorectalActivity.this, new String[]{"相册", "拍照", "取消"});
                    commonPopupWindow.show();
                    commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {
                        @Override
                        public void doAction(int action) {
                            switch (action) {
                                case 1:
                                    //启动相册的代码，返回值为  RESULTCODE_ALBUM
                                    //使用以下代码打开相册没有屏蔽gif编码
                                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(albumIntent, RESULTCODE_ALBUM);
                                    break;
                                case 2:
                                    //启动相机的代码  RESULTCODE_CAMERA
                                    //使用以下代码打开相机
                                    File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
                                    if (!pathFile.exists()) {
                                        pathFile.mkdirs();
                                    }
                                    // The name is the current time in milliseconds plus a suffix,
                                    // for example 12345stormcancer.jpg.
                                    camaraImageFile = new File(pathFile, System.currentTimeMillis() + "stormcancer.jpg");
                                    Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
                                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    // EXTRA_OUTPUT makes the camera app write the full image to
                                    // this file. The result is therefore read back from
                                    // camaraImageFile rather than from the result intent.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                                    startActivityForResult(cameraIntent, RESULTCODE_CAMERA);
                                    break;
                            }

                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Every result except RESULT_CANCELED is processed, not only RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            Uri uri;
            switch (requestCode) {
                case RESULTCODE_ALBUM:
                    uri = resultData.getData();
                    // The "fromgallery" tag makes getRealPathFromURI query the media store for the
                    // file path.
                    dealWithPic(uri, "fromgallery");
                    break;
                case RESULTCODE_CAMERA:
                    if (camaraImageFile == null) {
                        Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    uri = Uri.fromFile(camaraImageFile);
                    // A file URI with any tag other than "fromgallery" is converted to a path
                    // directly, without a content query.
                    dealWithPic(uri, "fromCamara");
                    break;
            }
        }
    }

    /**
     * 处理图片
     *
     * @param uri
     * @param from
     */
    private void dealWithPic(Uri uri, String from) {
        // Returns null when the gallery query finds no row or the URI cannot be parsed, and that
        // case is reported here.
        String realPath = getRealPathFromURI(uri, from);
        if (realPath == null) {
            Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        File oldFile = new File(realPath);

//                创建保存图片副本的目录
        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
//                 创建一个用于保存图片副本的file
        File imageFile = new File(pathFile, "userImg_" + System.currentTimeMillis() + ".jpg");
        // Set before the copy starts. If the copy fails, the method returns without uploading,
        // even though the field already holds the new path.
        userImgPathNative = imageFile.getAbsolutePath();
        FileInputStream in;
        try {
            in = new FileInputStream(oldFile);
//                副本的文件输出流
            FileOutputStream out = new FileOutputStream(imageFile);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file and only len bytes are written each pass. For
            // example, a 20000-byte image is copied as 8192, 8192 and 3616 bytes.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload runs only after the copy has completed without an exception.
        submitPic();
    }

    /**
     * 上传图片
     */
    private void submitPic() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientId", patientId);
        String token = MD5Utils.getToken(map);
        OkHttpClientManager.Param mpatientId = new OkHttpClientManager.Param("patientId", patientId);
        OkHttpClientManager.Param mtoken = new OkHttpClientManager.Param("token", token);
        // This name takes its own timestamp, so it can differ from the copy's file name. For
        // example, the copy may be userImg_100.jpg while the upload key is userImg_101.jpg.
        String filekey = "userImg_" + System.currentTimeMillis() + ".jpg";
        // postAsyn returns at once; the result arrives later through onError or onResponse.
        OkHttpClientManager.getUploadDelegate().postAsyn("http://203.0.113.10:7070/stormcancer/api/img "
                , filekey, new File(userImgPathNative), new OkHttpClientManager.Param[]{mpatientId, mtoken}
                , new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("UserInfoActivity", "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("UserInfoActivity", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A state of "0" is treated as failure and any other value as success.
                            // A missing key throws JSONException, which is only printed.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(QuestionnaireColorectalActivity.this, "上传图片失败");
                            } else {
                                userImgPathOnline = jsonObject.getString("userImg");
                                Message message = Message.obtain();
                                message.what = 1003;
                                // The WebView call is routed through the handler so that it runs
                                // on the handler's thread instead of the callback's thread.
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity, which is
     * the main thread; loadUrl must run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //图片上传成功后把图片地址传给页面
            switch (msg.what) {
                case 1003:
                    ToastUtils.showShort(QuestionnaireColorectalActivity.this, "图片上传成功");
                    // The address is inserted between single quotes as the string argument to the
                    // page's setct function.
                    webView.loadUrl("javascript:setct('" + userImgPathOnline + "')");
                    break;
            }

        }
    };

    public String getRealPathFromURI(Uri contentUri, String from) {
        String res = null;
        if (from.equals("fromgallery")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            // moveToFirst is false for an empty cursor, so res stays null. The cursor is closed
            // whether or not a row was read.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                // The URI text is parsed as a java.net.URI; for a file URI the File constructor
                // yields the local file it names.
                File file = new File(new URI(contentUri.toString()));
                res = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


}
