/*
 * Shows three fixed service tabs (follow-up, outpatient and inpatient lists), built synchronously
 * when the view is created. initView adds the tabs, styles the divider strip, fills fragmentList
 * with one instance of each list fragment and hands that list to a pager adapter on the child
 * fragment manager. The order of fragmentList has to match the tab labels that are set by index at
 * the end.
 */
package fenlavo.stormcancer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.service.FollowUpAppointListFragment;
import fenlavo.stormcancer.fragment.service.HospitalizedListFragment;
import fenlavo.stormcancer.fragment.service.OutpatientListFragment;

public class MainServiceFragment extends Fragment {
    private View inflate;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the three page fragments; their order defines page indexes 0 to 2.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_service,
                null);
        initView();
        return inflate;
    }

    private void initView() {
        //首先实例化布局文件引入的TabLayout和ViewPager
        tabLayout = (TabLayout) inflate.findViewById(R.id.tabLayout_followupFragemt);
        viewPager = (ViewPager) inflate.findViewById(R.id.viewpager_followupFragemt);

        //添加tabLayout的tab
        for (int i = 0; i < 3; i++) {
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

        //初始化fragment
        FollowUpAppointListFragment followUpAppointListFragment = new FollowUpAppointListFragment();
        OutpatientListFragment outpatientListFragment = new OutpatientListFragment();
        HospitalizedListFragment hospitalizedListFragment = new HospitalizedListFragment();
        // Cleared first so that when the view is recreated the list is refilled to three entries
        // instead of growing to six.
        fragmentList.clear();
        fragmentList.add(followUpAppointListFragment);
        fragmentList.add(outpatientListFragment);
        fragmentList.add(hospitalizedListFragment);

        //viewPager设置Adapter(显示Fragment时使用FragementPagerAdapter)
        FragmentManager fragmentManager = getChildFragmentManager();
        // getItem returns the stored instances instead of creating new ones, so the page count and
        // order come straight from fragmentList.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                //动态显示Fragemt
                return fragmentList.get(position);
            }
            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        //关联viewpager
        tabLayout.setupWithViewPager(viewPager);
        //设置文字
        tabLayout.getTabAt(0).setText("随访");
        tabLayout.getTabAt(1).setText("门诊");
        tabLayout.getTabAt(2).setText("住院");
    }
}
