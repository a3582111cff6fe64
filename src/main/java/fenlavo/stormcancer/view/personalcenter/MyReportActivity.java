/*
 * Shows 随访, 门诊 and 住院 report pages in a pager driven by a three-tab bar. initView puts dividers
 * between the tabs, fills fragmentList in tab order and gives the pager an adapter over that list.
 * It then links the tab bar to the pager and only afterwards sets the tab texts. The pager opens
 * on the first page, and onBack finishes the activity.
 */
package fenlavo.stormcancer.view.personalcenter;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.report.FollowUpReportFragment;
import fenlavo.stormcancer.fragment.report.HospitalizedReportFragment;
import fenlavo.stormcancer.fragment.report.OutpatientReportFragment;

public class MyReportActivity extends AppCompatActivity {

    /**
     * Index here equals tab index: 0 is 随访, 1 is 门诊 and 2 is 住院.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report);

        initView();
    }

    private void initView() {
        tabLayout = (TabLayout)findViewById(R.id.tabLayout_myReportActivity);
        viewPager = (ViewPager)findViewById(R.id.viewpager_myReportActivity);

        //添加3个tab
        for (int i=0; i<3; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        //设置分割线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // The cast relies on the tab strip being the TabLayout's first child. Dividers show only
        // between tabs, with 15 pixels of padding.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);

        FollowUpReportFragment followUpReportFragment = new FollowUpReportFragment();
        OutpatientReportFragment outpatientReportFragment = new OutpatientReportFragment();
        HospitalizedReportFragment hospitalizedReportFragment = new HospitalizedReportFragment();

        fragmentList.add(followUpReportFragment);
        fragmentList.add(outpatientReportFragment);
        fragmentList.add(hospitalizedReportFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Created fragments stay in the FragmentManager, so getItem runs only for a page that has
        // none yet.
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
        // Linking rebuilds the tabs from the adapter, which supplies no titles, so the texts must
        // come after this line.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("随访");
        tabLayout.getTabAt(1).setText("门诊");
        tabLayout.getTabAt(2).setText("住院");
    }
    public void onBack(View view) {
        finish();
    }
}
