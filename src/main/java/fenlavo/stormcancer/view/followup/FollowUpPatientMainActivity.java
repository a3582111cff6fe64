/*
 * Hosts two swipeable pages under a tab bar: the follow-up plan fragment first, then the scoring
 * fragment. Tabs are created, styled with dividers, and then rebuilt from the pager's adapter.
 * Titles are assigned by index last.
 */
package fenlavo.stormcancer.view.followup;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.followup.PatientFollowUpPlanFragment;
import fenlavo.stormcancer.fragment.followup.PatientFollowUpScoringFragment;

public class FollowUpPatientMainActivity extends FragmentActivity {

    private ViewPager viewPage;
    private TabLayout tabLayout;

    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_follow_up_main);

        initView();
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_follow_patient_Activity);
        viewPage = (ViewPager) findViewById(R.id.viewpager_follow_patient_Activity);


        // setupWithViewPager later removes these and recreates one tab per adapter page, so this
        // count does not decide the final tabs.
        for (int i = 0; i < 2; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }


        // Child 0 of the TabLayout is its tab strip. The divider set here stays in place when the
        // tabs are rebuilt, and the padding of 15 is in pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);


        PatientFollowUpPlanFragment patientFollowUpPlanFragment = new PatientFollowUpPlanFragment();
        PatientFollowUpScoringFragment patientFollowUpScoringFragment = new PatientFollowUpScoringFragment();

        fragmentList.add(patientFollowUpPlanFragment);
        fragmentList.add(patientFollowUpScoringFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Returns the prebuilt instances in list order; index 0 is the plan page.
        viewPage.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        // Titles are set after the tabs are rebuilt, because this adapter supplies no page titles
        // of its own.
        tabLayout.setupWithViewPager(viewPage);
        tabLayout.getTabAt(0).setText("随访消息");
        tabLayout.getTabAt(1).setText("评分");

    }
}
