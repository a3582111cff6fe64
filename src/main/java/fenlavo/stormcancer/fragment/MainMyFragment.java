/*
 * Shows the signed-in user's personal page: it inflates the layout, finds the name, avatar and
 * menu rows, and wires each row to open its own activity. The name and avatar are read from the
 * "loginPref" shared preferences in onStart, not once at creation, so changes made on other
 * screens appear when the user returns. Only the settings row is started for a result, and a
 * non-cancel result from it finishes the host activity. initView must run before initListener
 * because the listeners are attached to the views it finds.
 */
package fenlavo.stormcancer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.view.calendar.ShowCalendarActivity;
import fenlavo.stormcancer.view.personalcenter.AboutUsActivity;
import fenlavo.stormcancer.view.personalcenter.MyCollectActivity;
import fenlavo.stormcancer.view.personalcenter.MyDoctorActivity;
import fenlavo.stormcancer.view.personalcenter.MyReportActivity;
import fenlavo.stormcancer.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancer.view.personalcenter.SettingActivity;
import fenlavo.stormcancer.view.personalcenter.UserInfoActivity;

public class MainMyFragment extends Fragment {
    /**
     * Root view returned from onCreateView; initView looks up every child view from it, so it has
     * to be assigned first.
     */
    private View inflate;

    private TextView mTvUserName;
    private ImageView mIvUserImg;
    private ImageView mIvUserInfo;
    private RelativeLayout mRelaSetting;
    private RelativeLayout mRelaMyDoctor;
    private RelativeLayout mRelaNewCenter;
    private RelativeLayout mRelaMyCollect;
    private RelativeLayout mRelaMyReport;
    private RelativeLayout mRelaMySchedule;
    private RelativeLayout mRelaAboutUs;
    /**
     * Wraps the "loginPref" preferences and is rebuilt on each initData call, so reads go to the
     * currently stored values.
     */
    private SharedPreferencesUtils loginPref;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // layout's root here.
        inflate = inflater.inflate(R.layout.fragment_main_my,
                null);



        initView();
        initListener();

        return inflate;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloading here instead of in onCreateView refreshes the name and avatar each time the
        // fragment starts again, for example after coming back from the user-info screen.
        initData();
    }

    /**
     * Passed as the request code when starting SettingActivity and matched against requestCode in
     * onActivityResult.
     */
    private static final int RESULTCODE_SETTINGACTIVITY = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 equals Activity.RESULT_CANCELED, which the started activity returns
        // when the user leaves with the back key, so that case does nothing; any other code for
        // the settings request closes the host activity, and other request codes are ignored.
        if (resultCode != 0) {//0是直接点击了返回键
            switch (requestCode) {
                case RESULTCODE_SETTINGACTIVITY: {
                    getActivity().finish();
                }
                break;
                default: {

                }
            }

        }

    }


    private void initView() {
        mTvUserName = (TextView) inflate.findViewById(R.id.tv_userName_mainMyFragment);
        mIvUserImg = (ImageView) inflate.findViewById(R.id.iv_userImg_mainMyFragment);
        mIvUserInfo = (ImageView) inflate.findViewById(R.id.iv_userInfo_mainMyFragment);

        mRelaSetting = (RelativeLayout) inflate.findViewById(R.id.rela_setting_mainMyFragment);
        mRelaMyDoctor = (RelativeLayout) inflate.findViewById(R.id.rela_myDoctor_mainMyFragment);
        mRelaNewCenter = (RelativeLayout) inflate.findViewById(R.id.rela_newCenter_mainMyFragment);
        mRelaMyCollect = (RelativeLayout) inflate.findViewById(R.id.rela_myCollect_mainMyFragment);
        mRelaMyReport = (RelativeLayout) inflate.findViewById(R.id.rela_myReport_mainMyFragment);
        mRelaMySchedule = (RelativeLayout) inflate.findViewById(R.id.rela_mySchedule_mainMyFragment);
        mRelaAboutUs = (RelativeLayout) inflate.findViewById(R.id.rela_aboutUs_mainMyFragment);


    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        String userName = loginPref.getPreferencesStringByKey("patientName");
        // TextUtils.isEmpty is true for both null and "", so either case shows the guest label
        // rather than a blank name.
        mTvUserName.setText(TextUtils.isEmpty(userName) ? "游客" : userName);
        // The stored path is appended directly after the host and port, so a value like
        // "/img/a.png" forms a valid URL while one without a leading slash would not.
        UILUtils.loadImg("http://203.0.113.10:7070" + loginPref.getPreferencesStringByKey("userImg"), mIvUserImg, R.mipmap.temp_doctor);
    }

    /**
     * Each listener starts its target activity with an intent that carries no extras; only the
     * settings row uses startActivityForResult, which is what lets onActivityResult close the host
     * afterwards.
     */
    private void initListener() {
        //关于我们
        mRelaAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AboutUsActivity.class));
            }
        });
        //设置按钮
        mRelaSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent, RESULTCODE_SETTINGACTIVITY);
            }
        });
        //我的医生
        mRelaMyDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyDoctorActivity.class);
                startActivity(intent);
            }
        });
        //新闻中心
        mRelaNewCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsCenterActivity.class);
                startActivity(intent);
            }
        });
        //个人信息
        mIvUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);

            }
        });

        //我的收藏
        mRelaMyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
            }
        });

        //我的报告
        mRelaMyReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyReportActivity.class);
                startActivity(intent);
            }
        });

        //我的日程
        mRelaMySchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowCalendarActivity.class);
                startActivity(intent);
            }
        });

    }
}
