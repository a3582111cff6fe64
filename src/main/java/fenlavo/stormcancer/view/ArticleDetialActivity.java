/*
 * Shows one article in a WebView and lets the user mark or unmark it as collected. onCreate sets
 * up the views first, then posts getArticle with the patient id, the article id and a token. A
 * successful reply loads the returned page path under the server base and sets the collect icon
 * from collectstate. Tapping the icon opens login when no patientId is stored; otherwise it posts
 * the opposite state to the collect endpoint, and flips collectstate only after a reply whose
 * state is not "0". Leaving by the back key or onBack hands RESULT_OK to the caller.
 */
package fenlavo.stormcancer.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;

public class ArticleDetialActivity extends BaseActivity {

    private WebView mWebView;
    private ImageView mIvCollect;
    private SharedPreferencesUtils loginPref;
    private String patientId;
    private String articleId;
    /**
     * Holds "1" or "2" as the server sends it, and "1" shows the highlighted icon. Because it
     * starts at "2", a tap before getArticle answers sends state "1".
     */
    private String collectstate="2";
    /**
     * Request code passed to startActivityForResult when the login screen is opened.
     */
    private static final int RESULTCODE_LOGINACIVITY = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detial);
        // The order matters: initData and initListener use mWebView, mIvCollect and loginPref,
        // which only the steps before them assign.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mIvCollect = (ImageView) findViewById(R.id.iv_collect_articleDetailActivity);
        mWebView = (WebView) findViewById(R.id.wb_content_articleDetailActivity);
        WebSettings webSettings=mWebView.getSettings();
        // JavaScript and DOM storage are enabled so script-driven article pages can run inside the
        // view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode makes the page honour its viewport width and
        // open zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    /**
     *  初始化数据
     */
    private void initData() {
        // 获取用户信息
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref",MODE_PRIVATE));
        // This runs even when no user is logged in, and the request then carries whatever the
        // lookup returns for a missing key.
        patientId = loginPref.getPreferencesStringByKey("patientId");

        // 获取其他界面传递过来的参数
        articleId = getIntent().getStringExtra("articleId");

        // 配置网络请求参数
        Map<String, String> params = new HashMap<>();
        params.put("patientId",patientId);
        params.put("articleId",articleId);
        // getToken receives the map while it holds only patientId and articleId, so the token is
        // not among its own inputs.
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        // The request is asynchronous, so the views keep their initial state until a callback
        // runs.
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getArticle", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged, so the page stays blank and the icon keeps its
                // default.
                Log.e("ArticleDetialActivity","网络请求失败");

            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("ArticleDetialActivity",response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact string "0" counts as failure, and any other state is treated
                    // as success. A missing key throws JSONException, which the catch below
                    // handles.
                    if(jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(ArticleDetialActivity.this,"获取信息失败");
                    }else{
                        String webUrl=jsonObject.getString("url");
                        // The returned path is appended to the base; a url of "/a.html" loads the
                        // base followed by "/a.html".
                        mWebView.loadUrl("http://203.0.113.10:7070/stormcancer"+webUrl);
                        collectstate = jsonObject.getString("collectstate");

                        if("1".equals(collectstate)){
                            mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang_pre);
                        }else{
                            mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang);
                        }

                    }
                } catch (JSONException e) {
                    // If url is present but collectstate is missing, the page has already loaded
                    // while the icon stays at its default.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检查是否需要登录
     */
    private boolean checkIsLogin() {
        // Returns true when loginPref has a patientId key. Otherwise it opens LoginActivity for
        // result and returns false at once, without waiting.
        boolean isLogin = true;
        // 跳转到登录界面
        if(!loginPref.contains("patientId")){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent, RESULTCODE_LOGINACIVITY);
            isLogin = false;
        }
        return  isLogin;
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 收藏按钮监听器
        mIvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored login, this tap only opens the login screen and sends no request.
                if(checkIsLogin()){
                    // Read again because the user may have logged in after initData ran.
                    patientId = loginPref.getPreferencesStringByKey("patientId");
                    // 配置网络请求参数
                    Map<String, String> params = new HashMap<>();
                    params.put("patientId",patientId);
                    params.put("articleId",articleId);
                    // Asks for the opposite of the current state: "1" becomes "2", and anything
                    // else, including the default "2", becomes "1".
                    params.put("state","1".equals(collectstate)?"2":"1");
                    String token = MD5Utils.getToken(params);
                    params.put("token",token);
                    OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/collect", params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.e("ArticleDetialActivity","网络请求失败");

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("ArticleDetialActivity",response);
                                JSONObject jsonObject = new JSONObject(response);
                                // On failure, collectstate and the icon stay as they were, so
                                // local state does not drift from the server.
                                if(jsonObject.getString("state").equals("0")){
                                    ToastUtils.showShort(ArticleDetialActivity.this,"网络请求失败");
                                }else{
                                    // A reply without a msg key throws here, before collectstate
                                    // is flipped.
                                    ToastUtils.showShort(ArticleDetialActivity.this,jsonObject.getString("msg"));
                                    // Flipped locally rather than read from the reply; "2" becomes
                                    // "1", the same value the request sent.
                                    collectstate= "1".equals(collectstate)?"2":"1";
                                    if("1".equals(collectstate)){
                                        mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang_pre);
                                    }else{
                                        mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 返回上一页面
     */
    public void onBack(View v){
        // The (View) signature is what an android:onClick layout attribute needs.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed so that RESULT_OK is set before finishing; other keys go to the
            // default handler.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
