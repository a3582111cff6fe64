package fenlavo.stormcancer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.Article;
import fenlavo.stormcancer.entity.ArticleTitle;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.view.ArticleDetialActivity;
import fenlavo.stormcancer.view.ArticleDetialTitleActivity;
import fenlavo.stormcancer.view.followup.AddAppointActivity;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;
import fenlavo.stormcancer.view.personalcenter.MyDoctorActivity;
import fenlavo.stormcancer.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancer.view.questionnaire.QuestionnaireTypeSelectActivity;
import fenlavo.stormcancer.view.slideshow.C;
import fenlavo.stormcancer.widget.CommomScrollView;
import fenlavo.stormcancer.widget.CommonListView;

/**
 * 主界面碎片
 */
public class MainIndexFragment extends Fragment {

    private static final int ROWS = 10;

    //接口地址
    private static final String END_POINT = "http://203.0.113.10:7070/stormcancer/api/";
    //图片地址前缀
    private static final String IMAGE_HOST = "http://203.0.113.10:7070";

    private RelativeLayout mRelaFollowup;
    private RelativeLayout mRelaOutpatient;
    private RelativeLayout mRelaConsult;
    private RelativeLayout mRelaScreening;
    private ImageView mIvNewsCenter;
    private CommonListView mLvArticles;
    private List<Article> articleList = new ArrayList<>();
    private TextView tvNoreadTotal;
    private CommomScrollView mSvContent;
    private ImageView mIvNoNetwork;
    private String mNewsTotal;
    private View inflate;
    private ArtileAdapter artileAdapter = new ArtileAdapter();
    private int pageNo = 1;
    private int visibleLastIndex = 0;   //最后一个可视的item
    List<Bitmap> bitmapList = new ArrayList<>();
    private RollPagerView mRollViewPager;
    private List<ArticleTitle> articleTitleList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_index, null);
        initView();
        initBannerData();
        initData();//请求网络数据

        initlistener();

        initEvent();
        mRollViewPager = (RollPagerView)inflate.findViewById(R.id.roll_view_pager);
        mRollViewPager.setHintView(new ColorPointHintView(getContext(), Color.WHITE,Color.GRAY));

        return inflate;
    }


    /**
     * 注册广播接收者
     */
    private void initEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INDEXFRAGMENT_NEWS_TOTALS");
        getActivity().registerReceiver(mReceiver, filter);
    }

    //需要在onDestroy中取消注册广播接收者
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "INDEXFRAGMENT_NEWS_TOTALS":
                    initData();
                    break;
            }
        }
    };


    private void initView() {
        tvNoreadTotal = (TextView) inflate.findViewById(R.id.tv_index_new_noread);
        mIvNewsCenter = (ImageView) inflate.findViewById(R.id.iv_newsCenter_indexFragment);
        mLvArticles = (CommonListView) inflate.findViewById(R.id.lv_articles_indexFragment);
        mLvArticles.setAdapter(artileAdapter);
        mRelaScreening = (RelativeLayout) inflate.findViewById(R.id.rela_screening_mainIndexFragment);
        mRelaConsult = (RelativeLayout) inflate.findViewById(R.id.rela_consult_mainIndexFragment);
        mRelaOutpatient = (RelativeLayout) inflate.findViewById(R.id.rela_outpatient_mainIndexFragment);
        mRelaFollowup = (RelativeLayout) inflate.findViewById(R.id.rela_followup_mainIndexFragment);
        mSvContent = (CommomScrollView) inflate.findViewById(R.id.sc_content_mainIndexFragment);
        mIvNoNetwork = (ImageView) inflate.findViewById(R.id.image_notwork);

        //得到屏幕的width,放大缩小活动图片
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        C.WITH = dm.widthPixels;

    }

    /**
     * 网络请求
     */
    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        //从SharedPreferences中获取到病人id
        String patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<>();
        if (!loginPref.contains("patientId")) {
            params.put("pageNo", "" + pageNo);
            Log.e("xlxlxlxlxlxlxlx",""+pageNo);
        } else {
            params.put("patientId", patientId);
            params.put("pageNo", "" + pageNo);
        }
        //生成token
        String token = MD5Utils.getToken(params);
        //添加到请求体里
        params.put("token", token);
        String url = END_POINT + "patientIndex";

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainIndexFragment", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainIndexFragment", response);
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        String articles = jsonObject.getString("articles");
                        articleList = GsonUtils.parseJsonArrStr(articles, new TypeToken<List<Article>>() {
                        }.getType());
                        Log.e("list-------", "" + articleList.size());
                        mNewsTotal = jsonObject.getString("total");
                        //更新数据需要在主线程里更新
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //加载banner文章数据
    private void initBannerData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        String url = END_POINT + "patientIndex";
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainIndexFragment", "网络请求失败");
                mIvNoNetwork.setVisibility(View.VISIBLE);
                mRollViewPager.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                mIvNoNetwork.setVisibility(View.GONE);
                mRollViewPager.setVisibility(View.VISIBLE);
                try {
                    Log.e("MainIndexFragment", response);
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        String articles = jsonObject.getString("carousel");
                        articleTitleList = GsonUtils.parseJsonArrStr(articles, new TypeToken<List<ArticleTitle>>() {
                        }.getType());

                       for(int i = 0; i<articleTitleList.size();i++){
                           if(articleTitleList.size()>0){
                               Log.e("ssssssssssssss",""+articleTitleList.size());
                              final String s = IMAGE_HOST+ articleTitleList.get(i).getImage().toString();
                               Message message = Message.obtain();
                               message.what = 1000;
                               handler.sendMessage(message);
                           }


                       }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void initlistener() {
        //新闻中心点击
        mIvNewsCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登陆
                if (checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), NewsCenterActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //筛查预约
        mRelaScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登陆
                if (checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), QuestionnaireTypeSelectActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //电话咨询
        mRelaConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登陆
                if (checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), MyDoctorActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //绿色通道
        mRelaOutpatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(getActivity(), "该功能暂未开放，敬请期待。");
            }
        });
        //随访预约
        mRelaFollowup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登陆
                if (checkIsLogin()) {
                    Intent intent = new Intent(getActivity(), AddAppointActivity.class);
                    intent.putExtra("from", "MainIndexFragment");
                    getActivity().startActivity(intent);
                }
            }
        });
        //点击listview文章
        mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleDetialActivity.class);
                intent.putExtra("articleId", articleList.get(position).getId());

                startActivity(intent);
            }
        });
        mSvContent.setScanScrollChangedListener(new CommomScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                int count = artileAdapter.getCount();
                Log.e("DSDSFSFFSDFSDFDS", "" + count);
                if (count >= ROWS && count % ROWS == 0) {
                    int p = count / ROWS + 1;
                    Log.e("PAGEPAGEPAGEPAGE", "" + p);
                    loadMoreData(p);
                }
            }

            @Override
            public void onScrolledToTop() {
                initBannerData();
                initData();
            }
        });
    }
    /**
     * 加载更多数据
     */
    private void loadMoreData(int pageNo) {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        //从SharedPreferences中获取到病人id
        String patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<>();
        if (!loginPref.contains("patientId")) {
            params.put("pageNo", "" + pageNo);
            Log.e("xlxlxlxlxlxlxlx",""+pageNo);
        } else {
            params.put("patientId", patientId);
            params.put("pageNo", "" + pageNo);
        }
        //生成token
        String token = MD5Utils.getToken(params);
        //添加到请求体里
        params.put("token", token);
        String url = END_POINT + "patientIndex";

        Log.e("MainIndexFragment", "loadMoreData");
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainIndexFragment", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainIndexFragment", response);

                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        String articles = jsonObject.getString("articles");
                        List<Article> moreArticleList = GsonUtils.parseJsonArrStr(articles, new TypeToken<List<Article>>() {
                        }.getType());
                        if (articleList.size() == (pageNo - 1) * ROWS) {// 同一页已加载过时不再追加
                            articleList.addAll(moreArticleList);
                        }
                        //更新数据需要在主线程里更新
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private SharedPreferencesUtils loginPref;
    private static final int RESULTCODE_LOGINACIVITY = 101;

    /**
     * 判断是否登陆
     */
    private boolean checkIsLogin() {
        boolean flag = true;
        if (!loginPref.contains("patientId")) {
            flag = false;
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, RESULTCODE_LOGINACIVITY);
        }
        return flag;
    }

    /**
     * 更新数据要放在handler里面，因为网络请求的工作线程不能更新主线程的ui
     */

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    //更新信息
                    if (mNewsTotal.equals("0")) {
                        tvNoreadTotal.setVisibility(View.GONE);
                    } else {
                        tvNoreadTotal.setVisibility(View.VISIBLE);
                        tvNoreadTotal.setText("" + mNewsTotal);
                    }
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1000:

                    Log.e("llllllllllllllllllllll",""+bitmapList.size());
                    mRollViewPager.setAnimationDurtion(500);
                    mRollViewPager.setAdapter(new TestLoopAdapter(mRollViewPager));
                    boolean b = mRollViewPager.isPlaying();
                    mRollViewPager.getViewPager().getAdapter().notifyDataSetChanged();
                    break;
                case 1002:
                    artileAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //轮播图适配器内部类
    private class TestLoopAdapter extends LoopPagerAdapter {
        public TestLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            final int picNo = position+1;
            ImageView view = new ImageView(container.getContext());
            Picasso.with(getContext()).load(IMAGE_HOST+ articleTitleList.get(position).getImage()).into(view);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = articleTitleList.get(picNo-1).getId();
                    Intent intent = new Intent(getContext(),ArticleDetialTitleActivity.class);
                    intent.putExtra("articleId",id);
                    startActivity(intent);

                }
            });
            return view;
        }
        @Override
        public int getRealCount() {
            return articleTitleList.size();
        }
    }

    class ArtileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_articles_articlelistfragment, null);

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

            UILUtils.loadImg(IMAGE_HOST + article.getImage(), viewHolder.ivPhoto, R.mipmap.temp_p1);

            return convertView;
        }

        class ViewHolder {
            TextView tvTitle;
            TextView tvDescription;
            ImageView ivPhoto;
        }
    }
}
