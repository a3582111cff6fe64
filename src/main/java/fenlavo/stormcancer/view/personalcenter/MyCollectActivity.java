/*
 * Lists the current patient's collected articles with pull-to-refresh paging and lets the user
 * open or remove an entry. initData resets to page 1 and replaces articleList with the first page
 * from the server. Pulling up increments pageNo, and loadMoreData appends the next page, undoing
 * the increment on any failure. Successful network callbacks post message codes to the handler,
 * which ends the refresh animation and notifies the adapter. Because the adapter reads articleList
 * directly, both replacing and appending show up on the next notify. Returning from an article
 * detail screen with a non-cancel result, and removing an entry, both reload from page 1.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.Article;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.view.ArticleDetialActivity;

public class MyCollectActivity extends AppCompatActivity {

    private PullToRefreshListView mLvArticles;
    /**
     * Replaced wholesale by initData and extended by loadMoreData; the adapter and click handlers
     * index it directly.
     */
    private List<Article> articleList = new ArrayList<Article>();
    private ArtileAdapter artileAdapter = new ArtileAdapter();
    /**
     * Page last requested; reset to 1 by every reload.
     */
    private int pageNo = 1;
    private SharedPreferencesUtils loginPref;
    /**
     * Read again from the login preferences on each reload and sent with every request.
     */
    private String patientId;
    /**
     * Value sent as the state parameter when removing an article from the collection.
     */
    private String collectstate = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        initView();
        initData();
        initListener();
    }

    /**
     * Request code for the article detail screen; a non-cancel result for it triggers a reload.
     */
    private static final int RESULTCODE_ARTICLEDETIALACTIVITY = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen leaves the list as it is; any other result code goes on to the
        // reload.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case RESULTCODE_ARTICLEDETIALACTIVITY:
                initData();
                break;
        }
    }

    private void initView() {
        mLvArticles = (PullToRefreshListView) findViewById(R.id.lv_articles_MyCollectActivity);
        // BOTH enables pull-down refresh and pull-up loading, which initListener maps to initData
        // and loadMoreData.
        mLvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        mLvArticles.setAdapter(artileAdapter);
    }

    private void initData() {
        // A reload always restarts at page 1, whatever page was shown.
        pageNo = 1;
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        // The token covers patientId and pageNo and is added after them.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/myCollect", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyCollectActivity", "网络请求失败");
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyCollectActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // State "0" and parse errors end the refresh animation directly; only success
                    // goes through the handler, which also redraws the list.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(MyCollectActivity.this, "获取信息失败");
                        mLvArticles.onRefreshComplete();
                    } else {
                        // Replaces the list reference. The adapter still sees the new list because
                        // it reads the field on every call.
                        articleList = GsonUtils.parseJsonArrStr(jsonObject.getString("articleList"), new TypeToken<List<Article>>() {
                        }.getType());
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvArticles.onRefreshComplete();
                }
            }
        });
    }

    private void initListener() {
        mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MyCollectActivity.this, ArticleDetialActivity.class);
                // Item positions count the pull-to-refresh header row, so position 1 maps to
                // articleList index 0.
                intent.putExtra("articleId", articleList.get(position - 1).getId());
                // Started for a result so that a non-cancel return reloads the collection in
                // onActivityResult.
                startActivityForResult(intent, RESULTCODE_ARTICLEDETIALACTIVITY);
            }
        });

        mLvArticles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press asks for confirmation before removing; returning true consumes the
                // press so no item click follows it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyCollectActivity.this);
                alertDialog.setMessage("取消收藏");
                // The confirming action sits on the negative button and no positive button is set,
                // so closing the dialog any other way removes nothing.
                alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("patientId", patientId);
                        // Same one-row shift as the item click, for the header row.
                        params.put("articleId", articleList.get(position - 1).getId());
                        params.put("state", collectstate);
                        String token = MD5Utils.getToken(params);
                        params.put("token", token);
                        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/collect", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("ArticleDetialActivity", "网络请求失败");
                            }
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("ArticleDetialActivity", response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    // On success, shows the server message and sends 1003, which
                                    // reloads from page 1 so the removed article drops out of the
                                    // list.
                                    if (jsonObject.getString("state").equals("0")) {
                                        ToastUtils.showShort(MyCollectActivity.this, "网络请求失败");
                                    } else {
                                        ToastUtils.showShort(MyCollectActivity.this, jsonObject.getString("msg"));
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
                });
                alertDialog.show();

                return true;
            }
        });
        mLvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyCollectActivity.this.pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, and loadMoreData decrements it on every failure
                // path so a later pull retries the same page. For example, on page 2 a failed
                // request for page 3 leaves pageNo at 2 again.
                MyCollectActivity.this.pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so messages are handled there, where the list
     * view and adapter are touched. 1001 follows a reload, 1002 an appended page and 1003 a
     * removal.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    // initData is asynchronous, so the notify below redraws the current list; the
                    // reload's own 1001 message redraws again when the new page arrives.
                    initData();
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Fetches page pageNo with the same request as initData, but appends the results instead of
     * replacing the list.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/myCollect", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyCollectActivity", "网络请求失败");
                MyCollectActivity.this.pageNo--;
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyCollectActivity", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(MyCollectActivity.this, "获取信息失败");
                        MyCollectActivity.this.pageNo--;
                        mLvArticles.onRefreshComplete();
                    } else {
                        List<Article> moreArticleList = GsonUtils.parseJsonArrStr(jsonObject.getString("articleList"), new TypeToken<List<Article>>() {
                        }.getType());
                        // Appends to the current list, so an empty page leaves it unchanged.
                        articleList.addAll(moreArticleList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyCollectActivity.this.pageNo--;
                    mLvArticles.onRefreshComplete();
                }
            }
        });

    }

    /**
     * 返回按钮监听
     *
     * @param view
     */
    public void onBack(View view) {
        finish();
    }

    class ArtileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows articleList, so the adapter must be notified after every change to
            // the list.
            return articleList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Reuses a recycled row and its ViewHolder when one is passed in, so the findViewById
            // lookups run only once per row view.
            if (convertView == null) {
                convertView = View.inflate(MyCollectActivity.this, R.layout.item_articles_articlelistfragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_articlesItem_articlelistfragment);
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description_articlesItem_articlelistfragment);
                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_image_articlesItem_articlelistfragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Article article = articleList.get(position);
            viewHolder.tvTitle.setText(article.getTitle());
            viewHolder.tvDescription.setText(article.getDescription());
            // The article's image path is appended to the server base address before loading.
            UILUtils.loadImg("http://203.0.113.10:7070" + article.getImage(), viewHolder.ivPhoto, R.mipmap.temp_p1);
            return convertView;
        }

        /**
         * Caches a row's child views on the row itself through setTag.
         */
        class ViewHolder {
            TextView tvTitle;
            TextView tvDescription;
            ImageView ivPhoto;
        }
    }

}
