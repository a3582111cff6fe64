/*
 * Hosts five main tabs: a RadioGroup drives a CommonViewPager whose pages are five fragments, and
 * the chat, service and my tabs require login. A tap on a gated tab without a stored patientId
 * records the wanted tab in nextCheckedId, re-checks currentCheckedId and opens LoginActivity.
 * onActivityResult then checks the recorded tab when login comes back with any result other than
 * RESULT_CANCELED. A broadcast receiver registered in onCreate and removed in onDestroy lets other
 * screens switch tabs by action name. The back key must be pressed twice within three seconds to
 * finish.
 */
package fenlavo.stormcancer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.fragment.MainChatFragment;
import fenlavo.stormcancer.fragment.MainIndexFragment;
import fenlavo.stormcancer.fragment.MainMyFragment;
import fenlavo.stormcancer.fragment.MainPopularFragment;
import fenlavo.stormcancer.fragment.MainServiceFragment;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.view.personalcenter.LoginActivity;
import fenlavo.stormcancer.widget.CommonViewPager;

public class MainActivity extends FragmentActivity {
    private RadioGroup mRadioGroup;
    /**
     * Filled once in tab order, so a list index equals the ViewPager page index that the
     * checked-change listener passes.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private CommonViewPager mViewpagerContent;
    private SharedPreferencesUtils loginPref;
    private static final int RESULTCODE_LOGINACIVITY = 101;
    private int currentCheckedId = R.id.main_index, nextCheckedId = R.id.main_index;  // 当前选中的，下一个选中的（需要登录的）；防止跳转到需要登录的页面，点击取消时还能保持原来的选中项
    /**
     * Set by the first back press and cleared by a delayed task three seconds later.
     */
    private boolean isBackPressed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run first, because the receiver registered in initEvent calls mRadioGroup
        // and initListener attaches to it.
        initView();
        initEvent();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        SharedPreferences sharedPreferences = getSharedPreferences("isFirst", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written on every creation, not only the first; commit writes synchronously before
        // returning.
        editor.putBoolean("isfirst", true);// 设置已经初始化过
        editor.commit();

        // Read only by checkIsLogin, which tests whether a patientId key exists.
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref",MODE_PRIVATE));
        // 注册广播，用于动态修改checkBtn的显示状态
        IntentFilter filter = new IntentFilter();
        filter.addAction("ADDAPPOINTACTIVITY_SUBMIT_MAINACTIVITY");
        filter.addAction("LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY");
        filter.addAction("LOGINMANAGEACTIVITY_BACK_MAINACTIVITY");
        filter.addAction("MAINCHATFRAGMNET_ENTER_MAINACTIVITY");
        filter.addAction("LOGINACTIVITY_BACK_INDEXFRAGMENT_MAINACTIVITY");
        // Paired with unregisterReceiver in onDestroy, so these broadcasts are acted on only while
        // this activity exists.
        registerReceiver(mReceiver, filter);
    }

    /**
     * 注册广播，用于动态修改checkBtn的显示状态
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the five actions above, so getAction is not null when the
            // switch runs.
            switch (intent.getAction()) {
                case "ADDAPPOINTACTIVITY_SUBMIT_MAINACTIVITY":
                    // check fires the checked-change listener, so the service tab still passes
                    // through the login gate.
                    mRadioGroup.check(R.id.main_service);
                    break;
                case "LOGINACTIVITY_LOGINSUCCESS_MAINACTIVITY":
                case "LOGINMANAGEACTIVITY_BACK_MAINACTIVITY":
                case "LOGINACTIVITY_BACK_INDEXFRAGMENT_MAINACTIVITY":
                    // All three of these actions return to the index tab, page 0.
                    mRadioGroup.check(R.id.main_index);
                    break;
                case "MAINCHATFRAGMNET_ENTER_MAINACTIVITY":
                    mRadioGroup.check(R.id.main_chat);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initEvent so it no longer points at this finished
        // activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * 初始化主界面下面的ViewPager和RaidoGruop
     */
    private void initView() {
        initViewpager();
        mRadioGroup = (RadioGroup) findViewById(R.id.menugroup_mainactivity);
    }

    /**
     * 初始化MainActivity下面的ViewPager
     */
    private void initViewpager() {
        mViewpagerContent = (CommonViewPager) findViewById(R.id.vp_content_mainactivity);

        mViewpagerContent.setIsScrollable(false);
        mViewpagerContent.setOffscreenPageLimit(5);// 屏幕外预加载fragment，数量为5，表示一次性加载所有的fragment

        Fragment mFragIndex = new MainIndexFragment();
        Fragment mFragPopular = new MainPopularFragment();
        Fragment mFragChat = new MainChatFragment();
        Fragment mFragService = new MainServiceFragment();
        Fragment mFragMy = new MainMyFragment();
        fragmentList.add(mFragIndex);
        fragmentList.add(mFragPopular);
        fragmentList.add(mFragChat);
        fragmentList.add(mFragService);
        fragmentList.add(mFragMy);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // getItem returns the prebuilt fragments from fragmentList rather than creating new ones,
        // so each tab keeps a single instance.
        mViewpagerContent.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_index:
                        currentCheckedId = R.id.main_index;
                        // Passing false switches the page without the slide animation.
                        mViewpagerContent.setCurrentItem(0, false);
                        break;
                    case R.id.main_popular:
                        currentCheckedId = R.id.main_popular;
                        mViewpagerContent.setCurrentItem(1, false);
                        break;
                    case R.id.main_chat:
                        if (!checkIsLogin()) {// 检查是否已登录，未登录时checkIsLogin方法里会跳到登录页面
                            nextCheckedId = R.id.main_chat;
                            // Re-checking the previous tab fires this listener again for that tab,
                            // which only re-selects its page. Tapping chat from index while logged
                            // out leaves index checked and page 0 shown.
                            mRadioGroup.check(currentCheckedId);
                        } else {
                            currentCheckedId = R.id.main_chat;
                            mViewpagerContent.setCurrentItem(2, false);
                        }
                        break;
                    case R.id.main_service:
                        if (!checkIsLogin()) {
                            nextCheckedId = R.id.main_service;
                            mRadioGroup.check(currentCheckedId);
                        } else {
                            currentCheckedId = R.id.main_service;
                            mViewpagerContent.setCurrentItem(3, false);
                        }
                        break;
                    case R.id.main_my:
                        if (!checkIsLogin()) {
                            nextCheckedId = R.id.main_my;
                            mRadioGroup.check(currentCheckedId);
                        } else {
                            currentCheckedId = R.id.main_my;
                            mViewpagerContent.setCurrentItem(4, false);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 登录返回值，让RadioGroup 保持在登录界面的选择项
     *
     * @param requestCode 请求码
     * @param resultCode  返回值
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the tab that was re-checked before the login screen opened.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULTCODE_LOGINACIVITY:// 为什么是登录呢？因为onActivityResult接收到的都是从登录界面返回的
                    // Runs the listener again with the remembered tab, so once a patientId is
                    // stored the gate passes; nextCheckedId main_my then shows page 4. With no
                    // patientId, login opens again.
                    mRadioGroup.check(nextCheckedId);
                    break;
            }
        }
    }

    /**
     * 检查是否需要登录
     *
     * @return false/true
     */
    private boolean checkIsLogin() {
        // True only when loginPref holds a patientId key. Otherwise it starts LoginActivity with
        // request code 101 and returns false straight away.
        boolean isLogin = true;
        // 跳转到登录界面
        if (!loginPref.contains("patientId")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, RESULTCODE_LOGINACIVITY);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 重写MainActivity的点击事件,用来点击两次 back 键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A second press inside the three-second window ends the activity.
                if (isBackPressed) {
                    finish();
                } else {
                    ToastUtils.showShort(this, "再按一次back键退出");

                    // Presses at 0 s and 2 s exit. Presses at 0 s and 4 s show the toast twice,
                    // because the flag was cleared at 3 s.
                    isBackPressed = true;
                    /** 3秒后重置返回键的按下状态 */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBackPressed = false;
                        }
                    }, 3000);
                }
                // Back is always consumed here, and only other keys reach the default handler.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
