/*
 * Shows one category's articles in a pull-to-refresh list backed by articleList. The category id
 * comes from the fragment arguments, and each request posts it with a page number and a token
 * hashed over those two parameters. Pulling down resets to page 1 and replaces the list; pulling
 * up asks for the next page and appends it, and the page counter is rolled back if that fails. A
 * successful response posts a message to handler, which ends the refresh animation and has the
 * adapter redraw. Tapping a row opens the detail screen with that article's id.
 */
package fenlavo.stormcancer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import fenlavo.stormcancer.entity.Article;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.view.ArticleDetialActivity;

public class ArticleListFragment extends Fragment{

    private android.view.View inflate;
    private PullToRefreshListView mLvArticles;
    private List<Article> articleList = new ArrayList<Article>();
    /**
     * The adapter reads the articleList field on every call, so reassigning that field in initData
     * is enough for it to see the new data once notified.
     */
    private ArtileAdapter artileAdapter = new ArtileAdapter();
    /**
     * Number of the last page requested, starting at 1.
     */
    private int pageNo = 1;
    private String categoryId;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_article_list,null);
        // initView must run first, because the request callbacks started by initData call
        // mLvArticles.onRefreshComplete.
        initView();
        initData();
        initListener();
        return inflate;
    }

    private void initView() {
        mLvArticles = (PullToRefreshListView) inflate.findViewById(R.id.lv_articles_articleListFragment);
        // BOTH enables pull-down refresh and pull-up load-more, which map to the two callbacks set
        // in initListener.
        mLvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        mLvArticles.setAdapter(artileAdapter);
    }

    private void initData() {
        //获取传递过来的数据
    	categoryId = getArguments().getString("categoryId");

        //拼接参数
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("categoryId", categoryId);
        params.put("pageNo", pageNo+"");
        // The token is computed before it is put into the map, so it covers only categoryId and
        // pageNo.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        //提交请求
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getArticles", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("ArticleListFragment","网络请求失败");
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("ArticleListFragment",response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" marks failure and any other value counts as success; if
                    // "state" or "articles" is missing, getString throws and the catch block ends
                    // the refresh.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvArticles.onRefreshComplete();
                    }else {
                        // Replaces the whole list instead of appending, so a pull-down refresh
                        // drops every page loaded earlier.
                        articleList = GsonUtils.parseJsonArrStr(jsonObject.getString("articles"), new TypeToken<List<Article>>() {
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
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                //跳转到文章详情界面
                Intent intent = new Intent(getActivity(), ArticleDetialActivity.class);
                // List positions run one ahead of articleList indexes, so position 1 opens
                // articleList.get(0).
                intent.putExtra("articleId",articleList.get(position-1).getId());
                startActivity(intent);
            }
        });
        mLvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page; the next pull-up will then ask for page 2.
                pageNo = 1;
                initData();
            }
            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request is sent; each failure path in loadMoreData undoes
                // it. For example, at page 2 a failed pull-up moves to 3 and back to 2, so the
                // next pull-up asks for page 3 again.
                pageNo += 1;
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        //获取传递过来的数据
        categoryId = getArguments().getString("categoryId");

        //拼接参数
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("categoryId", categoryId);
        params.put("pageNo", pageNo+"");
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        //提交请求
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getArticles", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("ArticleListFragment","网络请求失败");
                // Roll back the page advanced in onPullUpToRefresh so the same page is retried
                // next time.
                pageNo--;
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                	Log.e("ArticleListFragment", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvArticles.onRefreshComplete();
                    }else {
                        // This local list shadows the field, which is why the append below names
                        // ArticleListFragment.this explicitly.
                        List<Article> articleList = GsonUtils.parseJsonArrStr(jsonObject.getString("articles"), new TypeToken<List<Article>>() {
                        }.getType());
                        ArticleListFragment.this.articleList.addAll(articleList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvArticles.onRefreshComplete();
                }

            }
        });
    }

    class ArtileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the current articleList, whichever list the field holds.
            return articleList.size();
        }
        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the click handler reads articleList
            // directly instead.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row is inflated and has its views looked up; a recycled row takes its
            // holder from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_articles_articlelistfragment,null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_articlesItem_articlelistfragment);
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description_articlesItem_articlelistfragment);
                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_image_articlesItem_articlelistfragment);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Article article = articleList.get(position);
            viewHolder.tvTitle.setText(article.getTitle());
            viewHolder.tvDescription.setText(article.getDescription());
            // Image paths are relative, so the server base is prepended before the image is loaded
            // into the row's ImageView.
            UILUtils.loadImg("http://203.0.113.10:7070"+article.getImage(),viewHolder.ivPhoto, R.mipmap.temp_p1);
            return convertView;
        }

        class ViewHolder{
            TextView tvTitle;
            TextView tvDescription;
            ImageView ivPhoto;
        }
    }


    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment. Both codes end the refresh and redraw: 1001 follows a first-page
     * load and 1002 an appended page.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvArticles.onRefreshComplete();
                    // This is the last case, so the missing break changes nothing.
                    artileAdapter.notifyDataSetChanged();
            }

        }
    };
}
