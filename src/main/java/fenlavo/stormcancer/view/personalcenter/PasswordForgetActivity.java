/*
 * Resets a forgotten password in two stages: an SMS verification code is requested and submitted
 * through SMSSDK, and only when the SDK reports that the submitted code is correct does the
 * activity post the new password and phone number to the server. SDK callbacks are packed into
 * Messages and handed to mHandler, which reacts to each event on the thread that created the
 * activity. The phone and password fields are shared between the click handlers and the request,
 * and they are reread from the inputs before each use.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 完成：密码重置 短信验证
 */
public class PasswordForgetActivity extends AppCompatActivity {

    private EditText mEdtPassword;
    private EditText mEdtPhone;
    private EditText mEdtConfirmCode;
    private TextView mBtnConfirmCode;
    private Button mBtnResetPassword;

    /**
     * The cached input values are overwritten on every click; code is only set to null, when the
     * resend countdown ends.
     */
    private String phone, password, confirmCode, code;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        initView();
        initListener();
        // The SDK reports results through afterEvent; the event type, result status and payload
        // are copied into arg1, arg2 and obj so handleMessage can unpack them from the same slots.
        EventHandler ev = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message message = new Message();
                message.arg1 = event;
                message.arg2 = result;
                message.obj = data;
                mHandler.sendMessage(message);

            }
        };
        // Stays registered for the activity's lifetime and is removed in onDestroy.
        SMSSDK.registerEventHandler(ev);

    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, which is where the toasts and the countdown are started.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            if (result == SMSSDK.RESULT_COMPLETE) {
                // A successful code submission is the only path that reaches resetPassword, so the
                // server request waits on SMS verification.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    Toast.makeText(PasswordForgetActivity.this, "验证码验证成功", Toast.LENGTH_LONG).show();
                    resetPassword();
                } else {

                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Toast.makeText(PasswordForgetActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();

                        // Starts a 60 000 ms countdown that ticks every 1000 ms, which is 60
                        // one-second steps, driven against the code button with its label text.
                        CommonCountTimer commonCountTimer = new CommonCountTimer(60000, 1000, mBtnConfirmCode, "验证码");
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
            // On failure the SDK's error message is parsed as JSON; a toast with "detail" appears
            // only when "status" is positive and detail is non-empty, and a message that is not
            // JSON falls into the empty catch, so nothing is shown.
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
        }
    };

    private void initView() {
        mEdtPassword = (EditText) findViewById(R.id.edt_password_PasswordForgetActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_PasswordForgetActivity);
        mEdtConfirmCode = (EditText) findViewById(R.id.edt_comfirmCode_PasswordForgetActivity);
        mBtnConfirmCode = (TextView) findViewById(R.id.tv_comfirmCode_PasswordForgetActivity);
        mBtnResetPassword = (Button) findViewById(R.id.btn_reset_PasswordForgetActivity);
    }

    private void initListener() {
        mBtnConfirmCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mBtnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so a field holding only spaces counts as empty in check.
                confirmCode = mEdtConfirmCode.getText().toString().trim();
                phone = mEdtPhone.getText().toString().trim();
                password = mEdtPassword.getText().toString().trim();
                // check returns true when something is missing, so the code is submitted only when
                // validation passes; the outcome comes back later through mHandler.
                if (!check()) {
                    SMSSDK.submitVerificationCode("86", phone, confirmCode);
                }


            }
        });
    }

    /**
     * Requests an SMS code for the trimmed phone number; an empty number shows a toast instead of
     * calling the SDK.
     */
    private void getCode() {
        phone = mEdtPhone.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            SMSSDK.getVerificationCode("86", phone);
        } else {
            ToastUtils.showLong(PasswordForgetActivity.this, "手机号不能为空");
        }
    }

    /**
     * 密码重置
     */
    private void resetPassword() {


        // Reread here because this runs later from the handler, and the user may have edited the
        // fields after pressing the button.
        password = mEdtPassword.getText().toString().trim();
        phone = mEdtPhone.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        params.put("newPassword", password);
        params.put("mobile", phone);
        // The token is computed over the two request fields before it is added, so its own value
        // is not part of its input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/forgetPassword", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("PasswordForgetActivity", "网络请求失败");
                ToastUtils.showShort(PasswordForgetActivity.this, "网络请求失败");

            }

            @Override
            public void onResponse(String response) {

                try {
                    Log.e("PasswordForgetActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" means the server refused, and its "message" is shown with
                    // the screen left open; any other value counts as success and closes the
                    // screen. A missing key throws JSONException, which is only printed.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(PasswordForgetActivity.this, jsonObject.getString("message"));
                        return;
                    } else {
                        ToastUtils.showShort(PasswordForgetActivity.this, "重置密码成功");
                        PasswordForgetActivity.this.finish();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns true after a toast when the phone or the new password is empty; the typed
     * verification code is not checked here and goes to the SDK as is.
     */
    private boolean check() {

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(this, "手机号不能为空");
            return true;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(this, "新密码不能为空");
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every SMSSDK handler, including the one registered in onCreate, so no further
        // events reach mHandler.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Closes the screen without sending anything.
     */
    public void onBack(View v) {
        this.finish();
    }


}
