/*
 * Shows the installed app version and offers an update when the server reports a newer one.
 * onCreate reads the local version name and code from the package manager, then asks the server
 * for the latest version code, name and download URL. On each tap of the update row, the shared
 * fields mCode and mVersionCode decide whether to toast that the app is current or to open the
 * update dialog. Confirming the dialog hands an already downloaded package in the download folder
 * to the installer, or starts a download shown in a progress dialog.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.AppUpdateService;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;
import okhttp3.Request;

public class AboutUsActivity extends AppCompatActivity {

    private RelativeLayout reVersionUpdate;
    private ProgressDialog mProgressDialog;
    /**
     * Set in the dialog's confirm handler from SD and versionInfo; it stays empty until then.
     */
    private String savePath = "";
    private String versionInfo;//服务器版本号
    private String downloadUrl;//服务器下载路径
    /**
     * mCode is the installed version code, set by getAppInfo; mVersionCode is the server's, set
     * only when the version reply has state "1". Both are 0 until set.
     */
    private int mCode, mVersionCode;
    private String appInfo;//版本信息
    private TextView mTvAppVersion;
    /**
     * Absolute path of the Download folder on external storage, built once when the activity
     * object is created; update packages are saved and looked up here.
     */
    private String SD  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        reVersionUpdate = (RelativeLayout) findViewById(R.id.rela_VersionUpdate_AboutUsActivity);
        mTvAppVersion = (TextView) findViewById(R.id.tv_VersionName_aboutActivity);
        // getAppInfo also stores the installed version code in mCode, which the click listener
        // compares; a null return means the package lookup failed.
        appInfo = getAppInfo();
        if (!TextUtils.isEmpty(appInfo)) {
            // Shows a fixed product prefix followed by the version name.
            mTvAppVersion.setText("鹭岛医生" + appInfo);
        } else {
            mTvAppVersion.setText("未获得版本信息，请稍后再试");
        }
        // Sends an asynchronous request; the server fields are filled in only when its reply
        // arrives.
        getVersion();
        reVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ssssssss",""+mCode );
                // An update is offered only when the server code is strictly greater. For example,
                // installed 5 and server 6 opens the dialog, while 6 and 6 shows the up-to-date
                // toast.
                if (mCode >= mVersionCode) {
                    ToastUtils.showLong(AboutUsActivity.this, "当前版本为最新版本");
                } else {
                    upDateApp(downloadUrl);
                }
            }
        });

    }

    /**
     * 获取服务器上的最新版本
     */
    private void getVersion() {
        HashMap<String, String> params = new HashMap<>();
        // The token is computed while the map is still empty, so it covers no other field; it is
        // the only parameter sent.
        params.put("token", MD5Utils.getToken(params));
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getVersion", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("AboutUsActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("AboutUsActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Any state other than "1" leaves the previous server fields as they were; a
                    // missing key throws JSONException, which is only logged.
                    if (jsonObject.getString("state").equals("1")) {
                        mVersionCode = jsonObject.getInt("versionCode");
                        versionInfo = jsonObject.getString("versionName");
                        downloadUrl = jsonObject.getString("downloadUrl");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the user to confirm, then either hands an existing package file to the system installer
     * or downloads it first. The parameter shadows the field of the same name and receives that
     * field's value from the click listener.
     */
    private void upDateApp(final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本请跟更新");
        builder.setMessage("点击确定更新应用版本");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The file name embeds the server version name, so version name 2.1 gives SD +
                // "/scd_v2.1.apk". A package already fetched for that version is reused instead of
                // downloaded again.
                savePath = SD + "/scd_v" + versionInfo + ".apk";
                File file = new File(savePath);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");//通过这种格式识别 apk文件
                    startActivity(intent);

                } else {
                    // The progress dialog is created before the download starts, so the progress
                    // callback has a dialog to update.
                    showLoading("下载新版本中....");
                    AppUpdateService.startUpdate(AboutUsActivity.this, downloadUrl, savePath, new AppUpdateService.OnProgressListener() {

                        //下载进度发生改变

                        @Override
                        public void onProgress(int progress) {
                            // The null check covers callbacks that arrive when no dialog has been
                            // created.
                            if (null != mProgressDialog) {
                                mProgressDialog.setProgress(progress);
                            }
                        }

                        //获取升级文件结果

                        @Override
                        public void onSuccess(boolean isSuccess) {
                            // The dialog is not cancelable, so dismissing it here is what gives
                            // control back to the user; the failure toast is shown only while a
                            // dialog exists.
                            if (null != mProgressDialog) {
                                mProgressDialog.dismiss();
                                if (!isSuccess) {
                                    ToastUtils.showLong(AboutUsActivity.this, "更新失败");
                                }

                            }
                        }
                    });
                }
            }

        });


        // A null listener makes Cancel just close the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();

    }

    /**
     * 显示下载进度框
     **/
    private void showLoading(String msg) {
        // Replaces any earlier dialog reference. The horizontal style is what lets setProgress
        // draw a bar, and being non-cancelable keeps it up until onSuccess dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Reads the installed package's version name and, as a side effect, its version code into
     * mCode. Returns null if the package lookup throws, leaving mCode at 0.
     */
    private String getAppInfo() {
        try {
            // 获得程序包的管理器
            String pkNmae = this.getPackageName();
            PackageManager pm = this.getPackageManager();
            // 得到该应用的信息
            String versionName = pm.getPackageInfo(pkNmae, 0).versionName;
            Log.e("vnvnvn----",versionName);
            mCode=pm.getPackageInfo(pkNmae, 0).versionCode;
            return versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 返回键监听
     * @param view
     */
    public void onBack(View view) {
        finish();
    }
}
