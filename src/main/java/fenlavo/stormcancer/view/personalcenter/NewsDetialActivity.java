/*
 * Shows one message's time and text, fetched from the server using the id passed in as "newsId".
 * initData reads that id, signs the request with a token and, on a successful reply, parses the
 * message into the two text views. onBack broadcasts NEWCENTERACTIVITY_REFRESH so
 * NewsCenterActivity reloads its first page, and then finishes.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.OaNotify;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 消息信息
 */

public class NewsDetialActivity extends AppCompatActivity {
    private TextView mTvTime;
    private TextView mTvContent;
    private String oaNotifyId;
    /**
     * Set only when a reply succeeds, and it holds the last parsed message.
     */
    private OaNotify oaNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detial);
        initView();
        initData();
    }

    private void initView() {
        mTvTime = (TextView) findViewById(R.id.tv_time_newsItem_NewsDetialActivity);
        mTvContent = (TextView) findViewById(R.id.tv_content_newsItem_NewsDetialActivity);
    }

    private void initData() {
        // NewsCenterActivity puts the list item's id here.
        oaNotifyId = getIntent().getStringExtra("newsId");

        HashMap<String, String> params = new HashMap<>();
        // The token is computed from the map before it is added, so it covers only oaNotifyId.
        params.put("oaNotifyId", oaNotifyId);
        //生成token
        String token = MD5Utils.getToken(params);
        //添加token到params
        params.put("token", token);
        //请求
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/message", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On network failure only a log line is written, and the text views keep their
                // layout contents.
                Log.e("NewsDetialActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsDetialActivity", response);
                    //打印response
                    JSONObject jsonObject = new JSONObject(response);
                    //如果返回值为失败
                    if (jsonObject.getString("state").equals("0")) {
                        // A state of "0" is treated as failure, and the views stay unchanged.
                        ToastUtils.showShort(NewsDetialActivity.this, "获取信息失败");
                    } else {//如果返回值为成功
                        //解析
                        oaNotify = GsonUtils.parseJsonObjStr(jsonObject.getString("oaNotify"), OaNotify.class);
                        //显示消息内容
                        mTvTime.setText(oaNotify.getUpdateDate());
                        // The views are filled directly inside the callback. NewsCenterActivity
                        // instead goes through a Handler to update its views.
                        mTvContent.setText(oaNotify.getContent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击返回
     */
    public void onBack(View view) {
        //更新消息中心
        sendBroadcast(new Intent("NEWCENTERACTIVITY_REFRESH"));
        finish();
    }
}
