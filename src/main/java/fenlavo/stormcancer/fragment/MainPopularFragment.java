/*
 * Builds the article-category tabs: onCreateView finds the TabLayout and ViewPager, then posts an
 * asynchronous request for the category list. A successful response replaces articleCategoryList
 * and sends message 1001 to the handler, whose resetView creates the tabs, dividers and a pager
 * adapter with one ArticleListFragment per category. The tabs stay empty until a response
 * succeeds; after a network error or a state of "0" they are never built.
 */
package fenlavo.stormcancer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.ArticleCategory;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;

public class MainPopularFragment extends Fragment {
    private View inflate;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Starts empty, so getCount is 0 before data arrives; the parsed list replaces it wholesale
     * instead of being appended.
     */
    private List<ArticleCategory> articleCategoryList= new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_popular,
                null);
        initView();
        initData();
        return inflate;
    }

    private void initView() {
        tabLayout = (TabLayout) inflate.findViewById(R.id.tabLayout_popularFragemt);
        viewPager = (ViewPager) inflate.findViewById(R.id.viewpager_popularFragemt);

    }
    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so resetView
     * runs there rather than inside the network callback; 1001 is the only message acted on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    resetView();
                    break;
            }
        }
    };
    /**
     * Must run only after articleCategoryList holds the parsed categories, because the tab count,
     * adapter size and tab names all come from it.
     */
    private void resetView() {
        //添加tabLayout的tab
        for (int i = 0; i < articleCategoryList.size(); i++) {
            //这里使用到addTab(TabLayout.Tab tab)方法
            tabLayout.addTab(tabLayout.newTab());
        }
        //获得tabLayout内的LinearLayout
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        //在item之间显示分割线
        linearLayout.setShowDividers(linearLayout.SHOW_DIVIDER_MIDDLE);
        //获得分隔线drawable
        Drawable drawableDvider = ContextCompat.getDrawable(getActivity(),R.drawable.shape_titledivier_mainpopular_fragment);
        //设置分隔线Drawable
        linearLayout.setDividerDrawable(drawableDvider);
        //设置item间隔
        linearLayout.setDividerPadding(15);

        //viewPager设置Adapter(显示Fragment时使用FragementPagerAdapter)
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager keeps the article pages nested in this fragment;
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position, and
        // the new page gets its category id under "categoryId", e.g. position 2 receives
        // articleCategoryList.get(2).getId().
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                //动态显示Fragemt
                ArticleListFragment articleListFragment =new ArticleListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("categoryId",articleCategoryList.get(position).getId());
                articleListFragment.setArguments(bundle);
                return articleListFragment;
            }

            @Override
            public int getCount() {
                return articleCategoryList.size();
            }
        });
        //关联viewpager
        tabLayout.setupWithViewPager(viewPager);
        //设置文字
        for (int i = 0; i < articleCategoryList.size(); i++) {
            tabLayout.getTabAt(i).setText(articleCategoryList.get(i).getName());
        }
    }

    private void initData() {
        HashMap<String,String> params  = new HashMap<>();
        params.put("pageNo","1");
        // The token is computed before it is added to params, so it covers only pageNo=1.
        String token = MD5Utils.getToken(params);
        params.put("token",token);

        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getNewsGategory", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPopularFragment","网络请求失败");

            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainPopularFragment",response);
                    JSONObject jsonObject  = new JSONObject(response);
                    // Only a state of "0" counts as failure; any other value goes on to parse
                    // "newsGategory". A missing key throws JSONException, which is just printed,
                    // leaving the tabs unbuilt.
                    if(jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                    }else{
                        List<ArticleCategory> itemList = GsonUtils.parseJsonArrStr(jsonObject.getString("newsGategory"),new TypeToken<List<ArticleCategory>>
                                (){}.getType());
                        articleCategoryList = itemList;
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
}
