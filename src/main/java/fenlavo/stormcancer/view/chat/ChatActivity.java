/*
 * Hosts the chat library's chat fragment for one conversation, chosen by the doctorId extra. The
 * title shows the doctorName extra, or the id when no name is passed.
 */
package fenlavo.stormcancer.view.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.easeui.ui.EaseChatFragment;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 与医生聊天
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String doctorId = getIntent().getStringExtra("doctorId");
        String doctorName = getIntent().getStringExtra("doctorName");
        ((TextView) findViewById(R.id.tv_title_chatActivity)).setText(doctorName != null ? doctorName : doctorId);

        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            EaseChatFragment chatFragment = new EaseChatFragment();
            Bundle args = new Bundle();
            // The conversation peer is passed to the fragment under the key userId.
            args.putString("userId", doctorId);
            chatFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container_chatActivity, chatFragment).commit();
        }
    }

    public void onBack(View view) {
        finish();
    }
}
