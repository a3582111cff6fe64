/*
 * Shows three doctor-category pages in a swipeable pager with a tab bar above it. initView puts
 * dividers between the tabs and fills fragmentList in tab order. It gives the pager an adapter
 * that reads that list, links the tab bar to the pager, and only then sets the tab texts and opens
 * the middle page. setFrontView lets other code move the pager, and onBack closes the screen.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.personalcenter.MyDoctorFamilyDoctorFragment;
import fenlavo.stormcancer.fragment.personalcenter.MyDoctorGeneralPractitionerFragment;
import fenlavo.stormcancer.fragment.personalcenter.MyDoctorSpecialistFragment;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 我的医生活动
 */
public class MyDoctorActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page order here is tab order, so index 0 is the 健康管理师 page. The adapter below reads this
     * list by position.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);

        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_MyDoctorActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_MyDoctorActivity);

        //添加3个tab
        for (int i=0; i<3; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        //设置分割线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // The cast relies on the TabLayout's first child being its tab strip. Dividers are drawn
        // only between tabs, inset 15 pixels at each end.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);

        MyDoctorFamilyDoctorFragment myDoctorFamilyDoctorFragment = new MyDoctorFamilyDoctorFragment();
        MyDoctorGeneralPractitionerFragment myDoctorGeneralPractitionerFragment = new MyDoctorGeneralPractitionerFragment();
        MyDoctorSpecialistFragment myDoctorSpecialistFragment = new MyDoctorSpecialistFragment();

        fragmentList.add(myDoctorFamilyDoctorFragment);
        fragmentList.add(myDoctorGeneralPractitionerFragment);
        fragmentList.add(myDoctorSpecialistFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // FragmentPagerAdapter keeps the fragments it has created in the FragmentManager, so
        // getItem is only asked for a position whose page has no fragment yet.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        // Linking rebuilds the tabs from the adapter, which gives no page titles. That is why the
        // texts below are set after this call. getTabAt(2) needs the three fragments added above.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setText("健康管理师");
        tabLayout.getTabAt(1).setText("全科医师");
        tabLayout.getTabAt(2).setText("专科医师");

        //加载page
        viewPager.setCurrentItem(1);
    }

    //切换页面
    public void setFrontView(int position) {
        // Only position 1 moves the pager, to the 全科医师 page. Any other value leaves the current
        // page unchanged.
        switch (position) {
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
    public void onBack(View view) {
        finish();
    }
}
