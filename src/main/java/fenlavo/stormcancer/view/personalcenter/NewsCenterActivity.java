/*
 * Lists the patient's messages in a pull-to-refresh list that is loaded page by page from a
 * server, and lets the user open or delete a message. initData loads page 1 and replaces newsList.
 * A pull-up raises pageNo, and loadMoreData appends that page. A confirmed long-press delete posts
 * a request and then reloads page 1. Network callbacks send code 1001, 1002 or 1003 to handler,
 * which stops the spinner and redraws NewsAdapter from newsList. A receiver, registered in
 * onCreate and removed in onDestroy, reloads page 1 when the detail screen sends its refresh
 * broadcast.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.OaNotify;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 消息中心
 */
public class NewsCenterActivity extends AppCompatActivity {
    private PullToRefreshListView mLvNews;
    /**
     * Read in initData. The delete and load-more requests reuse the stored value, so initData has
     * to run first.
     */
    private String patientId;
    private SharedPreferencesUtils loginPref;
    /**
     * The adapter's only data source. initData replaces the whole list on success, while
     * loadMoreData appends to it.
     */
    private List<OaNotify> newsList = new ArrayList<>();
    /**
     * Created when the field is initialised, so it exists before initView attaches it.
     */
    private NewsAdapter newsAdapter = new NewsAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        initView();
        initData();
        // The order matters: initView must create mLvNews before initData's callbacks and
        // initListener use it.
        initListener();
        initEvent();
    }

    private void initEvent() {
        IntentFilter filter = new IntentFilter();
        // This action string is the one NewsDetialActivity.onBack sends.
        filter.addAction("NEWCENTERACTIVITY_REFRESH");
        //注册广播
        registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registerReceiver call in initEvent. Without it, the
        // receiver would stay registered after the activity is gone.
        super.onDestroy();
        //解绑
        unregisterReceiver(mReceiver);
    }

    /**
     * 接收刷新广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "NEWCENTERACTIVITY_REFRESH":
                    // Reloads page 1, so the list is fetched again after returning from the detail
                    // screen.
                    initData();
                    break;
            }
        }
    };

    private void initView() {
        mLvNews = (PullToRefreshListView) findViewById(R.id.lv_news_NewsCenterActivity);
        //设置刷新模式，上拉加载，下拉刷新
        mLvNews.setMode(PullToRefreshBase.Mode.BOTH);
        mLvNews.setAdapter(newsAdapter);
    }

    /**
     * The last page requested. It starts at 1 and is reset to 1 by initData. A pull-up raises it,
     * and a failed load-more lowers it again.
     */
    private int pageNo = 1;
    private void initData() {
        pageNo = 1;
        // The preferences are read again on each call, so a changed patientId takes effect on the
        // next reload.
        loginPref = new SharedPreferencesUtils(this.getSharedPreferences("loginPref", MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");

        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        // All parameters are strings, so the page number is sent in decimal text.
        params.put("pageNo", pageNo+"");
        //生成token
        String token = MD5Utils.getToken(params);
        //添加token到params
        params.put("token", token);
        //请求
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/messageList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsCenterActivity", "网络请求失败");
                // On network failure only the spinner is stopped, and the list keeps its current
                // contents.
                mLvNews.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsCenterActivity", response);
                    //打印response

                    JSONObject jsonObject = new JSONObject(response);
                    //如果返回值为失败
                    if (jsonObject.getString("state").equals("0")) {
                        // A state of "0" means failure, and any other value is treated as success.
                        ToastUtils.showShort(NewsCenterActivity.this, "获取信息失败");
                        mLvNews.onRefreshComplete();
                    } else {//如果返回值为成功
                        //解析
                        newsList = GsonUtils.parseJsonArrStr(jsonObject.getString("oaNotifieList"), new TypeToken<List<OaNotify>>(){}.getType());
                        //更新UI线程
                        Message message = Message.obtain();
                        // The adapter reads the newsList field on every call, so replacing the
                        // list above is enough. Message 1001 only asks the handler to stop the
                        // spinner and redraw.
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON also ends the spinner and leaves the list unchanged.
                    mLvNews.onRefreshComplete();
                }
            }
        });
    }




    private void initListener() {
        mLvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewsCenterActivity.this, NewsDetialActivity.class);
                // The inner ListView counts the pull header as its first row, so clicked positions
                // are one higher than newsList indexes. For example, the first message arrives as
                // position 1 and reads newsList.get(0). The id is read back in NewsDetialActivity.
                intent.putExtra("newsId", newsList.get(position-1).getId());
                startActivity(intent);
            }
        });
        mLvNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewsCenterActivity.this);
                // The dialog has one button, 确定, which deletes. Dismissing the dialog deletes
                // nothing.
                alertDialog.setMessage("删除消息");
                alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除这条消息
                        final String oaNotifyId = newsList.get(position-1).getId();
                        // The delete request sends the patientId cached by the last initData, plus
                        // the chosen message's id. The token is computed before it is added, so it
                        // covers only those two values.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("patientId", patientId);
                        params.put("oaNotifyId", oaNotifyId);
                        //生成token
                        String token = MD5Utils.getToken(params);
                        //添加token到params
                        params.put("token", token);
                        //请求
                        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/deleteMessage", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("NewsCenterActivity", "网络请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("NewsCenterActivity", response);
                                    //打印response
                                    JSONObject jsonObject = new JSONObject(response);
                                    //如果返回值为失败
                                    if (jsonObject.getString("state").equals("0")) {
                                        ToastUtils.showShort(NewsCenterActivity.this, "获取信息失败");
                                    } else {//如果返回值为成功
                                        ToastUtils.showShort(NewsCenterActivity.this, "删除成功");
                                        //重新加载消息
                                        Message message = Message.obtain();
                                        // Message 1003 makes the handler call initData, which
                                        // fetches page 1 again so the deleted message disappears.
                                        message.what = 1003;
                                        handler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // This runs as soon as the delete request is queued, before any response.
                        // It redraws the list as it stands, and the reload comes later through
                        // 1003.
                        mLvNews.onRefreshComplete();
                        //更新UI线程
                        newsAdapter.notifyDataSetChanged();

                    }
                });
                alertDialog.show();
                // Returning true consumes the long press, so the item-click listener does not fire
                // for it as well.
                return true;
            }
        });


        // With mode BOTH, OnRefreshListener2 reports the pull-down and pull-up gestures
        // separately.
        mLvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //当前页数置为1
                pageNo = 1;
                //刷新数据
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //当前页数加1
                pageNo = pageNo + 1;
                // Sends the just-raised pageNo. If that load fails, the callback below lowers
                // pageNo again.
                loadMoreData();
            }
        });
    }
    //加载更多
    private void loadMoreData() {
        // Reuses the patientId cached by the last initData instead of reading the preferences.
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        params.put("pageNo", pageNo+"");
        //生成token
        String token = MD5Utils.getToken(params);
        //添加token到params
        params.put("token", token);
        //请求
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/messageList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsCenterActivity", "网络请求失败");
                // Undoes the pull-up's increment. For example, if page 2 fails, pageNo returns to
                // 1, so the next pull-up asks for page 2 again.
                pageNo = pageNo - 1;
                mLvNews.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsCenterActivity", response);
                    //打印response
                    JSONObject jsonObject = new JSONObject(response);
                    //如果返回值为失败
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(NewsCenterActivity.this, "获取信息失败");
                        pageNo = pageNo - 1;
                        mLvNews.onRefreshComplete();
                    } else {//如果返回值为成功
                        //解析

                        List<OaNotify> moreNewList = GsonUtils.parseJsonArrStr(jsonObject.getString("oaNotifieList"), new TypeToken<List<OaNotify>>(){}.getType());
                        // New items are added after the existing ones, keeping earlier pages on
                        // screen.
                        newsList.addAll(moreNewList);
                        //更新UI线程
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo = pageNo - 1;
                    mLvNews.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Handler() binds to the looper of the thread that creates it. As a field of the activity it
     * is created on the main thread, so handleMessage runs there. Codes 1001 and 1002 only redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    // initData only starts a request. The two lines below act on the current list,
                    // and the reloaded page arrives later as message 1001.
                    initData();
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Reads newsList directly, so counts and rows always follow the list the field currently
     * points to.
     */
    class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null and getItemId always returns 0, so the click handlers
            // index newsList themselves.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when none is recycled, and caches its child views in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(NewsCenterActivity.this, R.layout.item_news_newscenter_activity, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_newsItem_NewsCenterActivity);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_newsItem_NewsCenterActivity);
                viewHolder.imNoread = (ImageView) convertView.findViewById(R.id.img_new_no_read);
                //绑定一个标签
                convertView.setTag(viewHolder);
            } else {
                //复用viewHolder;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OaNotify oaNotify = newsList.get(position);
            viewHolder.tvTime.setText(oaNotify.getUpdateDate());
            viewHolder.tvContent.setText(oaNotify.getContent());
            // An isRead of "0" shows the unread marker. Both branches set visibility because a
            // recycled row may still carry the previous message's state.
            if (oaNotify.getIsRead().equals("0")) {
                viewHolder.imNoread.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imNoread.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvTime;
            TextView tvContent;
            ImageView imNoread;
        }
    }


    /**
     * 点击返回
     * @param view
     */
    public void onBack(View view) {
        //更新首页消息提示
        sendBroadcast(new Intent("INDEXFRAGMENT_NEWS_TOTALS"));
        finish();
    }
}
