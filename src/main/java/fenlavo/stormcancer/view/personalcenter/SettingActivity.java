/*
 * A settings screen whose logout button clears the saved login, signs out of the chat service,
 * opens the login screen and closes itself with RESULT_OK.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMClient;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 设置：退出登录
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.btn_logout_settingActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every key in loginPref. commit writes synchronously, so the preferences
                // are empty before the login screen starts.
                getSharedPreferences("loginPref", MODE_PRIVATE).edit().clear().commit();
                EMClient.getInstance().logout(true);
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                // Lets a caller that opened this screen for a result know that a logout happened.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void onBack(View view) {
        finish();
    }
}
