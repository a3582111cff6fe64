/*
 * Hosts a remote HTML questionnaire in a WebView and exposes a bridge object named "android" that
 * the page calls to close the screen, show a finished dialog, or start choosing a photo. A chosen
 * photo comes back through onActivityResult, which resolves a file path, copies the image into a
 * stormcancer folder on external storage and uploads it with the patient id and a token. When the
 * server accepts it, the returned image path is stored and handler message 1003 passes it to the
 * page's setct script on the main thread. Three fields carry state between these steps: the camera
 * target file, the local copy path and the online path.
 */
package fenlavo.stormcancer.view.questionnaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
 * 直肠癌筛查问卷页面
 */
public class QuestionnaireRectumActivity extends AppCompatActivity {

    private WebView webView;
    private SharedPreferencesUtils loginPref;
    /**
     * Read once in initData and sent as both a parameter and the token source on every upload.
     */
    private String patientId;
    /**
     * Set just before the camera is launched and read back in onActivityResult; it stays null if
     * no camera launch happened in this activity instance.
     */
    private File camaraImageFile;
    /**
     * Absolute path of the copied image, written by dealWithPic before submitPic opens it.
     */
    private String userImgPathNative="";
    /**
     * Value of "userImg" from the latest successful upload; the handler sends it to the page.
     */
    private String userImgPathOnline="";

    /**
     * Request codes that let onActivityResult tell album picks from camera shots.
     */
    private static final int RESULTCODE_ALBUM = 101;
    private static final int RESULTCODE_CAMERA = 102;
    /**
     * Also the reference for isOwnPage, so its scheme, host and port decide which links stay
     * inside the WebView.
     */
    private static final String PAGE_URL = "http://203.0.113.10:7070/stormcancer/H5/news/rectumScreening.html";


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * the upload callback posts message 1003 here instead of calling the WebView itself.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    ToastUtils.showShort(QuestionnaireRectumActivity.this, "图片上传成功");
                    // Hands the server-side image path to the page's setct function as a
                    // single-quoted string argument.
                    webView.loadUrl("javascript:setct('" + userImgPathOnline + "')");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // The page starts loading before patientId is read; patientId is only needed later, when
        // an upload is sent.
        initView();
        initData();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        setUpWebView();
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(
                getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
    }

    private void setUpWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // JS支持
        settings.setBuiltInZoomControls(true); // 设置内置缩放控件，若为false，则该WebView不可缩放
        settings.setDisplayZoomControls(true); // 显示原生缩放控件
        settings.setSupportZoom(true); // 支持缩放

        // A WebChromeClient with no overrides, so its default callbacks apply.
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            // 启用html页面中超链接
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: a link on the same host but port 8080 fails the port check and opens
                // externally; a link with no explicit port has port -1 and also opens externally.
                Uri target = Uri.parse(url);
                if (isOwnPage(target)) {
                    view.loadUrl(url); // 加载定义的url
                } else {
                    // 其他站点的链接交给系统浏览器打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // If no app can open the link, the stack trace is printed and the tap is
                        // ignored.
                        e.printStackTrace();
                    }
                }
                // Returning true in both branches cancels the WebView's own navigation; same-site
                // pages are loaded by the explicit loadUrl above.
                return true;
            }
        });
        addJsInterface();
        //加载外部网页
        webView.loadUrl(PAGE_URL);
    }

    private boolean isOwnPage(Uri target) {
        Uri home = Uri.parse(PAGE_URL);
        // PAGE_URL is absolute, so home's scheme and host are never null; a target with a null
        // scheme or host makes equalsIgnoreCase return false and is treated as external.
        return home.getScheme().equalsIgnoreCase(target.getScheme())
                && home.getHost().equalsIgnoreCase(target.getHost())
                && home.getPort() == target.getPort();
    }

    /**
     * 开放js敏感方法,供js代码调用
     */
    private void addJsInterface() {
        // Registered before the first loadUrl so the page's scripts can reach the object as
        // window.android.
        webView.addJavascriptInterface(new MethodObject(), "android");
    }

    /**
     * 返回按钮
     * @param view
     */
    public void onBack(View view) {
        // Back is delegated to the page's own backtrack() script rather than finishing the
        // activity here.
        webView.loadUrl("javascript:backtrack()");
    }

    /**
     * 需要被web页面调用的方法
     */
    class MethodObject {

        /**
         * 这是一个不带回调的方法
         */
        @JavascriptInterface
        public void closePage() {
            finish();

        }

        /**
         * Bridge methods are called on a WebView background thread, so the dialog is built on the
         * UI thread through runOnUiThread.
         */
        @JavascriptInterface
        public void submitSuccessandroid() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myDialog();
                }
            });
        }

        private void myDialog() {
            // Only tv_dialog_finish gets a listener; tapping it ends the activity.
            View view = LayoutInflater.from(QuestionnaireRectumActivity.this.getBaseContext()).inflate(R.layout.activity_select_submit_dialog, null);
            TextView tvSub = (TextView) view.findViewById(R.id.tv_dialog_finish);
            tvSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            AlertDialog.Builder dialog = new AlertDialog.Builder(QuestionnaireRectumActivity.this);
            dialog.setView(view);
            dialog.show();
        }


        /**
         * 选择图片（相册或拍照）
         */
        @JavascriptInterface
        public void selectPic() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(QuestionnaireRectumActivity.this, "点击图片");
                    // Action 1 opens the album and 2 the camera, as handled below; any other
                    // action does nothing.
                    final CommonPopupWindow commonPopupWindow = new CommonPopupWindow(QuestionnaireRectumActivity.this,  new String[]{"相册", "拍照", "取消"});

                    commonPopupWindow. show();

                    //弹窗选项点击事件
                    commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {
                        @Override
                        public void doAction(int action) {
                            switch (action) {
                                case 1:
                                    //调用相册，调用完成去 onActivityResult中查看结果
                                    Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(albumIntent, RESULTCODE_ALBUM);

                                    break;
                                case 2:
                                    //调用相机
                                    File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
                                    if (!pathFile.exists()) {
                                        pathFile.mkdirs();
                                    }

                                    // A millisecond prefix keeps each capture unique, giving names
                                    // like <millis>stormcancer.jpg; the field is kept because
                                    // onActivityResult builds the Uri from it rather than from the
                                    // returned intent.
                                    camaraImageFile = new File(pathFile, System.currentTimeMillis() + "stormcancer.jpg");
                                    Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);

                                    startActivityForResult(cameraIntent, RESULTCODE_CAMERA);
                                default:
                                    break;
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * 处理相册或相机返回的结果
     * @param requestCode
     * @param resultCode
     * @param resultData
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // RESULT_CANCELED = 0;
        // RESULT_OK = -1;
        if (Activity.RESULT_CANCELED != resultCode) {
            switch (requestCode) {
                // 来自系统相册
                case RESULTCODE_ALBUM:
                    // The album result carries the picked image's content Uri in the intent data.
                    Uri uri = resultData.getData();
                    dealWithPic(uri, "fromgallery");
                    break;
                // 来自系统相机
                case RESULTCODE_CAMERA:
                    // The field is not saved across activity recreation, so it can be null here
                    // even after a capture.
                    if (null == camaraImageFile) {
                        Toast.makeText(QuestionnaireRectumActivity.this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Uri u = Uri.fromFile(camaraImageFile);
                    dealWithPic(u, "fromCamara");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 将图片复制到应用目录后上传
     * @param uri
     * @param from
     */
    private void dealWithPic(Uri uri, String from) {
        File oldFile;
        File imageFile;
        // A null path, such as from a gallery query with no rows, shows the retry toast and stops
        // before any copy or upload.
        String realPath = getRealPathFromURI(uri, from);
        if (realPath == null) {
            Toast.makeText(QuestionnaireRectumActivity.this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        oldFile = new File(realPath);
        // The copy goes to userImg_<millis>.jpg in the same folder the camera writes to.
        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer" );
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        imageFile = new File(pathFile, "userImg_" +System.currentTimeMillis()+ ".jpg");
        // Recorded before copying so submitPic uploads this copy rather than the source file.
        userImgPathNative = imageFile.getAbsolutePath();
        FileInputStream in;
        FileOutputStream out;
        try {
            // 直接将图片复制到设备里的imageFile
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(imageFile);
            // Copies in 8 KB chunks until read returns -1 at end of file, writing exactly len
            // bytes each time so the last partial chunk is not padded.
            byte[] buf = new byte[8192];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, reading or writing shows the same retry toast and skips
            // the upload.
            Toast.makeText(QuestionnaireRectumActivity.this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The upload starts only after the copy has completed.
        submitPic();
    }

    /**
     * 提交服务器
     */
    private void submitPic() {
        // The token comes from MD5Utils over a map holding only patientId; the same patientId is
        // also sent as a plain parameter.
        HashMap<String, String> map = new HashMap<>();
        map.put("patientId", patientId);
        String token = MD5Utils.getToken(map);
        OkHttpClientManager.Param mpatientId = new OkHttpClientManager.Param("patientId", patientId);
        OkHttpClientManager.Param mtoken = new OkHttpClientManager.Param("token", token);
        // A fresh timestamp is taken here, so this name is computed separately from the local
        // copy's name.
        final String filekey = "userImg_" +System.currentTimeMillis()+ ".jpg";
        OkHttpClientManager.getUploadDelegate().postAsyn("http://203.0.113.10:7070/stormcancer/api/img ", filekey, new File(userImgPathNative), new OkHttpClientManager.Param[]{mpatientId, mtoken}, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Network failure is only logged; the page is not told.
                Log.e("UserInfoActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    Log.e("UserInfoActivity", response);
                    jsonObject = new JSONObject(response);
                    // A "state" of "0" means failure; any other value is treated as success and
                    // requires a "userImg" key, whose absence throws JSONException and is only
                    // logged.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(QuestionnaireRectumActivity.this, "上传图片失败");
                    } else {
                        userImgPathOnline = jsonObject.getString("userImg");
                        // The online path is passed to the page through the handler so the WebView
                        // call happens on the main thread.
                        Message message = Message.obtain();
                        message.what = 1003;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将URI转换为路径的方法
     * @param contentUri
     * @param from
     * @return
     */
    public String getRealPathFromURI(Uri contentUri, String from) {
        String res = null;
        if (from.equals("fromgallery")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

            // An empty cursor makes moveToFirst return false, leaving res null for the caller to
            // report.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                // 将file://形式的Uri转换成文件路径
                File file = new File(new URI(contentUri.toString()));
                res = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

}
