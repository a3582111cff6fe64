/*
 * Registers a new patient account behind SMS verification: the user requests a code, fills in
 * name, password twice, ID card, address and phone, and the typed code is submitted to SMSSDK
 * first. Only when the SDK confirms the code does register post the profile to the server; a
 * rejected response keeps the screen open and shows the server's message. SDK callbacks arrive
 * through eventHandler, are tagged with SMSDDK_HANDLER and are processed by mHandler. Two eye
 * icons switch the password fields between masked and plain text.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.widget.CommonCountTimer;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Message.what tag for SDK results; the handler's switch ignores any message carrying another
     * value.
     */
    private static final int SMSDDK_HANDLER = 0x03;
    private EditText mEdtAddress;
    private EditText mEdtName;
    private EditText mEdtPassword, mEdtRePassword;
    private EditText mEdtIdcard;
    private EditText mEdtPhone;
    private EditText mEdtConfirmCode;
    private TextView mBtnConfirmCode;
    private Button mBtnRegister;
    private ImageView mIvPasswordVisiable, mIvPasswordVisiables;

    /**
     * Refreshed from the inputs on every register click and again inside register.
     */
    private String name, rePassword, password, confirmCode, phone, address, idcard;
    private String code;
    /**
     * Kept as a field; onDestroy removes it together with any other registered SMSSDK handler.
     */
    private EventHandler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initSDK runs before initView, but the handler only touches views when an SDK event
        // arrives, and events follow calls made from the click listeners after the views are
        // bound.
        initSDK();
        initView();
        initListener();


    }

    /**
     * 初始化短信SDK
     */
    private void initSDK() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {

                // Results are repacked into a Message so the UI work happens in mHandler's
                // handleMessage rather than inside the SDK callback.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                msg.what = SMSDDK_HANDLER;

                mHandler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SMSDDK_HANDLER:
                    int event = msg.arg1;
                    int result = msg.arg2;
                    Object data = msg.obj;
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // Only a confirmed code submission triggers register, so nothing is sent
                        // to the server without a matching SMS code.
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

                            Toast.makeText(RegisterActivity.this, "验证成功正在注册请等待", Toast.LENGTH_SHORT).show();
                            register();

                        } else {

                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                Toast.makeText(RegisterActivity.this, "验证码已经发送", Toast.LENGTH_SHORT).show();

                                // Each successful code request builds a new 60-second countdown
                                // (60 000 ms total, 1000 ms per tick) on the code button and
                                // stores it in commonCountTimer; when it ends, code is set back to
                                // null.
                                commonCountTimer = new CommonCountTimer(60000, 1000, mBtnConfirmCode, "验证码");
                                commonCountTimer.setOnFinishListener(new CommonCountTimer.onFinishListener() {
                                    @Override
                                    public void onFinish() {
                                        code = null;
                                    }
                                });
                                commonCountTimer.start();
                            } else {
                                ((Throwable) data).printStackTrace();
                            }
                        }
                    }
                    // Error payloads are read as a JSON message with "detail" and "status"; for
                    // example status 0 or an empty detail shows nothing, and text that is not JSON
                    // lands in the empty catch.
                    if (result == SMSSDK.RESULT_ERROR) {
                        try {
                            ((Throwable) data).printStackTrace();
                            JSONObject object = new JSONObject(((Throwable) data).getMessage());
                            String des = object.optString("detail");//错误描述
                            int status = object.optInt("status");//错误代码

                            if (status > 0 && !TextUtils.isEmpty(des)) {
                                Toast.makeText(getApplicationContext(), des, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Holds the most recently started countdown.
     */
    private CommonCountTimer commonCountTimer;

    private void initView() {
        mEdtAddress = (EditText) findViewById(R.id.edt_address_registerActivity);
        mEdtName = (EditText) findViewById(R.id.edt_name_registerActivity);
        mEdtPassword = (EditText) findViewById(R.id.edt_password_registerActivity);
        mEdtRePassword = (EditText) findViewById(R.id.edt_repassword_registerActivity);
        mEdtIdcard = (EditText) findViewById(R.id.edt_idcard_registerActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_registerActivity);
        mEdtConfirmCode = (EditText) findViewById(R.id.edt_comfirmCode_registerActivity);
        mBtnConfirmCode = (TextView) findViewById(R.id.tv_comfirmCode_registerActivity);
        mBtnRegister = (Button) findViewById(R.id.btn_register_registerActivity);
        mIvPasswordVisiable = (ImageView) findViewById(R.id.iv_passwordVisiable_loginActivity);
        mIvPasswordVisiables = (ImageView) findViewById(R.id.iv_passwordVisiables_loginActivity);
    }

    private void initListener() {
        mBtnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getCode();

            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = mEdtPhone.getText().toString().trim();
                confirmCode = mEdtConfirmCode.getText().toString().trim();
                name = mEdtName.getText().toString().trim();
                Log.e("name--", name);
                password = mEdtPassword.getText().toString().trim();
                rePassword = mEdtRePassword.getText().toString().trim();
                idcard = mEdtIdcard.getText().toString().trim();
                Log.e("name--", idcard);
                address = mEdtAddress.getText().toString().trim();
                // check returns true on a missing or mismatched field, so the code is submitted
                // only when it returns false.
                if (!check()) {
                    SMSSDK.submitVerificationCode("86", phone, confirmCode);
                }

            }
        });

        mIvPasswordVisiable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact: only a field whose type is exactly the visible-password
                // variation is masked again, and any other type is made visible. For example, a
                // masked field (text class plus password variation) does not match, so the first
                // tap shows the text and the second masks it.
                int inputType = mEdtPassword.getInputType();
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // Text class plus password variation never equals the bare visible variation,
                    // so the next tap takes the else branch.
                    mEdtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvPasswordVisiable.setImageResource(R.mipmap.pw_visible);
                } else {
                    mEdtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvPasswordVisiable.setImageResource(R.mipmap.pw_invisible);
                }
            }
        });

        mIvPasswordVisiables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle applied to the confirmation field and its own icon.
                int inputType = mEdtRePassword.getInputType();
                if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mEdtRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mIvPasswordVisiables.setImageResource(R.mipmap.pw_visible);
                } else {
                    mEdtRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mIvPasswordVisiables.setImageResource(R.mipmap.pw_invisible);
                }
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        // Requests a code for the trimmed number; an empty number only shows a toast.
        phone = mEdtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(RegisterActivity.this, "请输入手机号码");
        } else {
            SMSSDK.getVerificationCode("86", phone);
        }
    }


    /**
     * Rereads every input because it runs later from mHandler, so the request carries the field
     * contents at the moment the code was confirmed.
     */
    private void register() {
        name = mEdtName.getText().toString().trim();
        Log.e("name--", name);
        password = mEdtPassword.getText().toString().trim();
        rePassword = mEdtRePassword.getText().toString().trim();
        idcard = mEdtIdcard.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();
        Log.e("name--", idcard);
        phone = mEdtPhone.getText().toString().trim();
        Log.e("name--", phone);
        // The server receives name, cardId, address, password and mobile; the confirmation
        // password is only used in check.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("cardId", idcard);
        params.put("address", address);
        params.put("password", password);
        params.put("mobile", phone);
        // The token is derived from the five profile entries before it is added, so it is not part
        // of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/patientRegist", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("RegisterActivity", "网络请求失败");
                ToastUtils.showShort(RegisterActivity.this, "网络请求失败");

            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("RegisterActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" is a rejection, and its "message" is shown with the screen
                    // left open; any other state counts as success. A missing key throws
                    // JSONException, which is printed without any toast.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(RegisterActivity.this, jsonObject.getString("message"));
                        return;
                    } else {
                        // Disabled before finish so the button cannot start another registration
                        // while the screen closes.
                        mBtnRegister.setEnabled(false);

                        ToastUtils.showShort(RegisterActivity.this, "注册成功");
                        RegisterActivity.this.finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns true on a problem after a toast naming it: empty name, password or phone, or the two
     * passwords differing; ID card and address are not checked.
     */
    private boolean check() {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this, "姓名不能为空");
            return true;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "密码不能为空");
            return true;
        }
        // This branch only shows a toast; for example password "abc" with an empty confirmation
        // goes on to the phone check and then fails the equality check below with a second toast.
        if (TextUtils.isEmpty(rePassword)) {
            ToastUtils.showShort(this, "确认密码不能为空");
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, "手机号不能为空");
            return true;
        }

        // rePassword is non-null here because it comes from trimmed EditText text.
        if (!rePassword.equals(password)) {
            ToastUtils.showShort(RegisterActivity.this, "密码不一致");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all SMSSDK handlers, including eventHandler, when the activity is destroyed.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Closes the screen without sending anything.
     */
    public void onBack(View v) {
        this.finish();
    }


}
