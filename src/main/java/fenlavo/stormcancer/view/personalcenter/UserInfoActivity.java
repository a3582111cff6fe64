/*
 * Loads the logged-in patient's profile from the server into the form, lets the user pick a sex
 * from a two-item picker and a new avatar from the gallery or camera, then sends the edits back. A
 * chosen image is first copied into a stormcancer folder on external storage, and that copy's path
 * in userImgPathNative decides what the submit button does. With no local copy, submitInfo posts
 * the profile at once. With one, submitPic uploads the image first, stores the returned server
 * path in userImgPathOnline, and posts message 1003 to the handler, which then calls submitInfo.
 * On success the new name and image path are saved to the login preferences.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.pickdatalibrary.pickdata.OptionsPickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.Patient;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.widget.CommonPopupWindow;

public class UserInfoActivity extends AppCompatActivity {


    private RelativeLayout mRelaUserImg;
    private ImageView mIvUserImg;
    private RelativeLayout mRelaUserSex;
    private TextView mTvSex;
    private EditText mEdtUserName;
    private EditText mEdtUserIdCard;
    private Button mBtnSubmit;

    /**
     * Request codes handed to startActivityForResult and matched against requestCode in
     * onActivityResult; the two must stay distinct so album and camera results are told apart.
     */
    private static final int RESULTCODE_ALBUM = 101;
    private static final int RESULTCODE_CAMERA = 102;
    /**
     * Target file for the camera capture, set just before the camera intent starts; it stays null
     * if no capture was started in this instance, which onActivityResult checks.
     */
    private File camaraImageFile;
    /**
     * Absolute path of the local avatar copy; it is empty until showPic copies an image and is
     * reset to empty if that copy throws, and non-empty means the next submit uploads first.
     */
    private String userImgPathNative = "";//用户本地头像
    /**
     * Server-side image path, first filled from the fetched patient and replaced by the upload
     * response; submitInfo sends it as img and saveNewUserInfo stores it.
     */
    private String userImgPathOnline = "";//用户线上头像

    private ArrayList sexList;
    private OptionsPickerView mPvSex;

    /**
     * Read from the login preferences in initData and sent with every request this screen makes.
     */
    private String patientId;
    private Patient patient;
    private SharedPreferencesUtils loginPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mRelaUserImg = (RelativeLayout) findViewById(R.id.rela_userImg_userInfoActivity);
        mRelaUserSex = (RelativeLayout) findViewById(R.id.rela_userSex_userInfoActivity);
        mEdtUserName = (EditText) findViewById(R.id.edt_userName_userInfoActivity);
        mEdtUserIdCard = (EditText) findViewById(R.id.edt_userIdCard_userInfoActivity);
        mIvUserImg = (ImageView) findViewById(R.id.iv_userImg_userInfoActivity);
        mTvSex = (TextView) findViewById(R.id.tv_userSex_userInfoActivity);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_userInfoActivity);
        //初始化性别选择器
        sexList = new ArrayList();
        // Index order matters: the picker reports index 0 or 1, which onOptionsSelect maps back
        // through this list, and submitInfo turns the shown text "男" into "1" and anything else
        // into "2".
        sexList.add("男");
        sexList.add("女");
        mPvSex = new OptionsPickerView(this);
        mPvSex.setCancelVisible(true);
        mPvSex.setCancelable(true);
        mPvSex.setPicker(sexList);
        mPvSex.setCyclic(false);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        //获取线上数据
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // The token is computed while the map holds only patientId, so the token key itself is not
        // part of what is signed.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.1:7070/stormcancer/api/findPatientById", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("UserInfoActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UserInfoActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" is the only failure value; any other state is treated as
                    // success, and a missing key throws JSONException, which is caught and only
                    // printed.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(UserInfoActivity.this, "获取信息失败");
                    } else {
                        patient = GsonUtils.parseJsonObjStr(jsonObject.getString("patient"), Patient.class);
                        userImgPathOnline = patient.getImg();
                        // The patient's img is a path relative to the server, so it is joined to
                        // the server base to form a loadable URL.
                        UILUtils.loadImg("http://203.0.113.1:7070" + userImgPathOnline, mIvUserImg, R.mipmap.temp_doctor);
                        // Only a sex of "1" shows "男"; any other value, including null, shows "女",
                        // since "1".equals(null) is false.
                        mTvSex.setText("1".equals(patient.getSex()) ? "男" : "女");
                        mEdtUserName.setText(patient.getName());
                        mEdtUserIdCard.setText(patient.getCardId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListener() {
        mRelaUserSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvSex.show();
            }
        });
        mPvSex.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the index in the single column; the other two indexes are ignored
                // because only one list was set.
                mTvSex.setText(sexList.get(options1).toString());
            }
        });
        mRelaUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty local path means no new image was chosen, so only the text fields are
                // sent.
                if (TextUtils.isEmpty(userImgPathNative)) {
                    submitInfo();
                } else {
                    submitPic();
                }
            }
        });
    }

    /**
     * 选择图片
     */
    private void selectPic() {
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow(UserInfoActivity.this,
                new String[]{"相册", "拍照", "取消"});
        commonPopupWindow.show();
        commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {
            @Override
            public void doAction(int action) {
                // Action 1 opens the gallery, 2 opens the camera, and any other value does
                // nothing.
                switch (action) {
                    case 1:
                        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(albumIntent, RESULTCODE_ALBUM);
                        break;
                    case 2:
                        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
                        if (!pathFile.exists()) {
                            pathFile.mkdirs();
                        }
                        // The current-millis prefix keeps each capture's file name unique, so
                        // repeated shots never overwrite an earlier one.
                        camaraImageFile = new File(pathFile, System.currentTimeMillis() + "stormcancer.jpg");
                        Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
                        Intent cameraIntent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // With EXTRA_OUTPUT the camera writes the full image to this file, so the
                        // result path is later taken from camaraImageFile rather than from the
                        // returned intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mOutPutFileUri);
                        startActivityForResult(cameraIntent, RESULTCODE_CAMERA);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Any result other than RESULT_CANCELED is handled, and requestCode picks how to locate
        // the image.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case RESULTCODE_ALBUM:
                    Uri uri = resultData.getData();
                    showPic(uri, "fromgallery");
                    break;
                case RESULTCODE_CAMERA:
                    if (camaraImageFile == null) {
                        Toast.makeText(UserInfoActivity.this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri cameraUri = Uri.fromFile(camaraImageFile);
                    showPic(cameraUri, "fromCamara");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the picked image to a file path, copies it into the app folder under a new
     * timestamped name, and shows that copy, so the uploaded file does not depend on the source
     * staying in place.
     */
    private void showPic(Uri uri, String from) {
        String oldPath = getRealPathFromURI(uri, from);
        if (oldPath == null) {
            Toast.makeText(UserInfoActivity.this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        File oldFile = new File(oldPath);
        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        File imageFile = new File(pathFile, "userImg_" + System.currentTimeMillis() + ".jpg");
        // The path is set before the copy so a success leaves it pointing at the copy; the catch
        // below clears it so a failed copy falls back to the text-only submit.
        userImgPathNative = imageFile.getAbsolutePath();
        try {
            FileInputStream in = new FileInputStream(oldFile);
            FileOutputStream out = new FileOutputStream(imageFile);
            byte[] buf = new byte[8192];
            // Each pass reads up to 8192 bytes and writes exactly the n bytes read, so a short
            // final block is not padded; read returns -1 at end of file and ends the loop.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            userImgPathNative = "";
        }
        UILUtils.loadImg("file://" + imageFile, mIvUserImg, R.mipmap.tamp_tx66);
    }

    /**
     * A gallery URI is resolved by querying its DATA column and taking the first row; any other
     * URI is parsed as a java.net.URI and turned into a File. It returns null when the cursor has
     * no rows or the URI cannot be parsed, and showPic reports that with a toast.
     */
    public String getRealPathFromURI(Uri contentUri, String from) {
        String res = null;
        if (from.equals("fromgallery")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            cursor.close();
        } else {
            try {
                // File(URI) needs an absolute file: URI, which is what Uri.fromFile produced for
                // the camera image.
                File file = new File(new URI(contentUri.toString()));
                res = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 提交头像图片
     */
    private void submitPic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // The token signs only patientId and is sent as a form parameter next to the file part.
        final String token = MD5Utils.getToken(params);
        OkHttpClientManager.Param mpatientId = new OkHttpClientManager.Param("patientId", patientId);
        OkHttpClientManager.Param mtoken = new OkHttpClientManager.Param("token", token);
        OkHttpClientManager.Param[] paramsArr = {mpatientId, mtoken};
        // A fresh timestamped name is passed to the upload delegate along with the file.
        String filekey = "userImg_" + System.currentTimeMillis() + ".jpg";
        OkHttpClientManager.getUploadDelegate().postAsyn("http://203.0.113.1:7070/stormcancer/api/img ", filekey, new File(userImgPathNative), paramsArr,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("UserInfoActivity", "网络请求失败");
                        ToastUtils.showShort(UserInfoActivity.this, "上传图片失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("UserInfoActivity", response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(UserInfoActivity.this, "上传图片失败");
                            } else {
                                // The returned path must replace the old one before submitInfo
                                // runs, since that method sends userImgPathOnline as the new img.
                                userImgPathOnline = jsonObject.getString("userImg");
                                // Message.obtain takes a pooled message; what 1003 is the only
                                // code the handler acts on, and it starts submitInfo.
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
     * 提交信息
     */
    private void submitInfo() {
        Log.e("UserInfoActivity", "submitInfo");
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // The "" + prefix turns each value into a String before it goes into the map.
        params.put("img", "" + userImgPathOnline);
        params.put("name", "" + mEdtUserName.getText().toString().trim());
        params.put("cardId", "" + mEdtUserIdCard.getText().toString().trim());
        // The inverse of the display mapping in initData: "男" becomes "1" and every other shown
        // text becomes "2".
        params.put("sex", "" + (mTvSex.getText().toString().trim().equals("男") ? "1" : "2"));
        // Unlike the fetch, the token here signs all five profile fields, so they must be in the
        // map before it is computed.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("http://203.0.113.1:7070/stormcancer/api/patientFolder", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("UserInfoActivity", "网络请求失败");
                ToastUtils.showShort(UserInfoActivity.this, "提交失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UserInfoActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(UserInfoActivity.this, "提交失败");
                    } else {
                        ToastUtils.showShort(UserInfoActivity.this, "提交成功");
                        //保存最新信息到本地
                        saveNewUserInfo();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 将修改后的新信息，重新保存到本地
     */
    private void saveNewUserInfo() {
        // Only the name and image path are stored; the ID card and sex are not written back to
        // preferences.
        HashMap<Object, Object> saveMap = new HashMap<>();
        saveMap.put("patientName", mEdtUserName.getText().toString().trim());
        saveMap.put("userImg", userImgPathOnline);
        loginPref.savePreferences(saveMap);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity; it is the step that moves from a successful image upload to the profile submit.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    submitInfo();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Closes the screen without sending anything; a local image copy already made stays on disk.
     */
    public void onBack(View v) {
        finish();
    }
}
