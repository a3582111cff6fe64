/*
 * Logs a patient in with a mobile number and password and, on success, sets up the rest of the
 * app. login trims and checks the inputs and sends them with a token. On any state other than "0",
 * it parses the returned patient into the shared patient field, which save and loginChatService
 * then both read, so the field must be set first. Success stores the patient's fields in the
 * loginPref preferences, signs in to the chat service with the same password, registers the
 * patient id as the push alias, starts the main screen and broadcasts before finishing. Other
 * controls toggle password visibility and open the forgot-password and register screens.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.Patient;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.view.MainActivity;

public class LoginActivity extends BaseActivity {

    private EditText mEdtAccount, mEdtPassword;
    private ImageView mIvPasswordVisiable;
    private Button mBtnLogin;
    private View mBtnPasswordForget;
    private TextView mBtnRegister;
    private SharedPreferencesUtils loginPref;
    /**
     * Trimmed input captured by login; password is reused for the chat sign-in after the server
     * accepts it.
     */
    private String account, password;
    /**
     * Set from the login reply; save and loginChatService read it, so they must run after it is
     * assigned.
     */
    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before initListener attaches listeners to them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mEdtAccount = (EditText) findViewById(R.id.edt_account_loginActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_loginActivity);
        mBtnLogin = (Button) findViewById(R.id.btn_login_loginActivity);
        mBtnPasswordForget = findViewById(R.id.tv_forgetPassword_loginActivity);
        mIvPasswordVisiable = (ImageView) findViewById(R.id.iv_passwordVisiable_loginActivity);
        mBtnRegister = (TextView) findViewById(R.id.btn_registers_loginManagerActivity);
    }

    private void initData() {
        // MyCollectActivity reads the patientId key from this same "loginPref" file.
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));

    }
    private void initListener() {
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mBtnPasswordForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, PasswordForgetActivity.class);
                startActivity(intent);
            }
        });

        mIvPasswordVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int inputType = mEdtPassword.getInputType();
                // Compares the whole input type with the bare visible-password value. The else
                // branch sets exactly that value, so the next tap matches and switches back to a
                // hidden text password, and taps alternate between the two.
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvPasswordVisiable.setImageResource(R.mipmap.pw_visible);
                } else {
                    mEdtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvPasswordVisiable.setImageResource(R.mipmap.pw_invisible);
                }
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void login() {
        account  = mEdtAccount.getText().toString().trim();
        password = mEdtPassword.getText().toString().trim();
        // check returns true when something is missing, so the request is sent only when both
        // fields are non-empty.
        if (!check()) {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", account);
            params.put("password", password);

            // The token is derived from the mobile and password entries before the token itself is
            // added to the map.
            String token = MD5Utils.getToken(params);
            params.put("token", token);
            OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/patientLogin", params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.e("LoginManagerActivity", "网络错误");
                    ToastUtils.showShort(LoginActivity.this, "网络错误");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("LoginManagerActivity", response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("state").equals("0")) {
                            // Falls back to a default failure text when the server message is
                            // empty.
                            String s = TextUtils.isEmpty(jsonObject.getString("msg")) ? "登录失败" : jsonObject.getString("msg");
                            ToastUtils.showShort(LoginActivity.this, s);
                        } else {
                            // Must be assigned before save and loginChatService, which both
                            // dereference patient.
                            patient = GsonUtils.parseJsonObjStr(jsonObject.getString("patient") , Patient.class);
                            save();
                            loginChatService();
                            // RESULT_OK tells a caller that started this screen for a result that
                            // login succeeded.
                            setResult(RESULT_OK);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Registers the patient id as the push alias for this device; no
                            // callback is passed.
                            JPushInterface.setAlias(LoginActivity.this,patient.getId(),null);
                            sendBroadcast(new Intent("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY"));
                            finish();
                        }

                    } catch (JSONException e) {
                        // A malformed reply is only logged; the user sees no message and stays on
                        // this screen.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true when the account or password is empty, showing a toast for the first missing
     * one; returns false only when both are present.
     */
    private boolean check() {
        boolean isEmpty = true;
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this, "账号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "密码不能为空");
        } else {
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * Stores the logged-in patient's id, name, mobile and image under fixed keys; the address key
     * is added only when the patient has an address.
     */
    private void save() {
        HashMap<Object, Object> saveMap = new HashMap<Object, Object>();
        saveMap.put("patientId", patient.getId());
        saveMap.put("patientName",patient.getName());
        saveMap.put("userMobile",patient.getMobile());
        saveMap.put("userImg",patient.getImg());
        if (patient.getAddress() != null) {
            saveMap.put("useraddress",patient.getAddress());
        }
        loginPref.savePreferences(saveMap);
    }
    private void loginChatService() {

        EMClient.getInstance();
        // Chat sign-in uses the patient id as the user name and the login password. It completes
        // through callbacks whose outcome is only logged, and login() goes on to start the main
        // screen and finish without waiting for it.
        EMClient.getInstance().login(patient.getId(),password,new EMCallBack() {
            @Override
            public void onSuccess() {
                //加载所有会话到内存
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("main", "登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int i, String s) {
            }

            @Override
            public void onError(int i, String s) {
                Log.e("main", "登录聊天服务器失败！" + s + " code = " + i);
            }
        });
    }

    /**
     * Opens the main screen and sends a broadcast whose action differs from the one sent after a
     * successful login.
     */
    public void onBack(View view) {
        startActivity(new Intent(this, MainActivity.class));
        sendBroadcast(new Intent("LOGINACTIVITY_BACK_INDEXFRAGMENT_MAINACTIVITY"));
    }

    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the main screen, sends the same broadcast action as a successful
        // login and finishes. Every key, including back, then also goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent =new Intent(this,MainActivity.class);
                startActivity(intent);
                sendBroadcast(new Intent("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY"));
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
