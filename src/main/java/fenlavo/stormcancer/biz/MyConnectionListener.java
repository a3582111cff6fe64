/*
 * Hyphenate connection callback bound to one activity: every disconnect, whatever its error code,
 * shows a short toast there, and connecting does nothing.
 */
package fenlavo.stormcancer.biz;

import android.app.Activity;

import com.hyphenate.EMConnectionListener;

import fenlavo.stormcancer.util.ToastUtils;

/**
 * 聊天服务器连接监听：连接断开时提示用户
 */
public class MyConnectionListener implements EMConnectionListener {

    private Activity activity;

    public MyConnectionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int error) {
        // Posted to the UI thread because the SDK callback's thread is not guaranteed to be the
        // main one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(activity, "与聊天服务器的连接已断开");
            }
        });
    }
}
