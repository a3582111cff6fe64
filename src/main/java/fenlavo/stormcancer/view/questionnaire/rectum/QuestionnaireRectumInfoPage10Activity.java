/*
 * Shows two single-choice groups for one questionnaire record and saves their codes into the
 * RectumScreening row that matches the questionnaireId intent extra: the hepatitis B status, "1"
 * to "6", and the hepatitis B time, "1" to "5". The record is loaded once, and its stored codes
 * pre-check the matching radio buttons. Change listeners then keep the two String fields in step
 * with the user's choice. Every radio button also sends its click to onClick, which saves and
 * opens page 11 only when both fields hold a code. While this page exists, it is added to the
 * shared receiver, and that receiver is registered for the submit broadcast.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.receiver.QuestionnaireRectumReceiver;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 结直肠中的第十项 用户信息填写页面
 */
public class QuestionnaireRectumInfoPage10Activity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前条目的乙肝指标
     */
    private String hbv;
    /**
     * 当前条目的乙肝时间指标
     */
    private String hbvTime;
    //广播接收器
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    //视图声明
    private RadioGroup mRghbv;
    private RadioGroup mRghbvTime;

    //当前条目的问卷主键
    private int questionnaireId;

    //待保存的结直肠对象
    private RectumScreening rectumScreening;

    /**
     * initView must run first, because initData and initLister both use the two RadioGroup
     * references. initData checks the buttons before initLister attaches the change listeners, so
     * restoring stored answers does not go through the listeners; hbv and hbvTime already hold the
     * loaded codes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page10);
        //初始化组件
        initView();
        initData();
        initLister();
        /*****************
         广播接收器初始化
         *****************/
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // getInstance returns one shared receiver object. This page adds itself to it and
        // registers it for the submit action under this activity's context.
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, intentFilter);
    }

    /**
     * 注销广播接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered on this context throws IllegalArgumentException.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        //组件初始化
        mRghbv = (RadioGroup) findViewById(R.id.rg_hbv_QuestionnaireRectumInfoPage10Activity);
        mRghbvTime = (RadioGroup) findViewById(R.id.rg_hbvTime_QuestionnaireRectumInfoPage10Activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取问卷主键
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        //根据问卷主键 获取结直肠对象
        rectumScreening = new Select().from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId).executeSingle();
        //乙肝状态读取
        hbv = rectumScreening.getHbv();
        //乙肝时间
        hbvTime = rectumScreening.getHbvTime();

        /*********
         设置组件
         *********/
        if (!TextUtils.isEmpty(hbv)) {
            // A stored code outside "1" to "6" leaves the group unchecked while hbv still holds
            // it. Because that code is not empty, onClick would write it back unchanged once a
            // time is also chosen.
            switch (hbv) {
                case "1":
                    mRghbv.check(R.id.rb_hbv_option1_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "2":
                    mRghbv.check(R.id.rb_hbv_option2_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "3":
                    mRghbv.check(R.id.rb_hbv_option3_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "4":
                    mRghbv.check(R.id.rb_hbv_option4_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "5":
                    mRghbv.check(R.id.rb_hbv_option5_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "6":
                    mRghbv.check(R.id.rb_hbv_option6_QuestionnaireRectumInfoPage10Activity);
                    break;
            }
        }

        //乙肝时间
        if (!TextUtils.isEmpty(hbvTime)) {
            // The time group has only five options. For example, a stored hbvTime of "3" checks
            // option 3, while "6" checks nothing.
            switch (hbvTime) {
                case "1":
                    mRghbvTime.check(R.id.rb_hbvTime_option1_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "2":
                    mRghbvTime.check(R.id.rb_hbvTime_option2_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "3":
                    mRghbvTime.check(R.id.rb_hbvTime_option3_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "4":
                    mRghbvTime.check(R.id.rb_hbvTime_option4_QuestionnaireRectumInfoPage10Activity);
                    break;

                case "5":
                    mRghbvTime.check(R.id.rb_hbvTime_option5_QuestionnaireRectumInfoPage10Activity);
                    break;
            }
        }
    }


    /**
     * 初始化监听
     */
    private void initLister() {
        /**
         * 乙肝指标
         */
        mRghbv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Option N maps to the code "N". An id outside the list, including -1 when the
                // group is cleared, leaves hbv as it was.
                switch (checkedId) {

                    case R.id.rb_hbv_option1_QuestionnaireRectumInfoPage10Activity:
                        hbv = "1";
                        break;

                    case R.id.rb_hbv_option2_QuestionnaireRectumInfoPage10Activity:
                        hbv = "2";
                        break;

                    case R.id.rb_hbv_option3_QuestionnaireRectumInfoPage10Activity:
                        hbv = "3";
                        break;

                    case R.id.rb_hbv_option4_QuestionnaireRectumInfoPage10Activity:
                        hbv = "4";
                        break;

                    case R.id.rb_hbv_option5_QuestionnaireRectumInfoPage10Activity:
                        hbv = "5";
                        break;

                    case R.id.rb_hbv_option6_QuestionnaireRectumInfoPage10Activity:
                        hbv = "6";
                        break;
                }
            }
        });
        // A CompoundButton toggles itself, which fires the change listener above, before it calls
        // its click listener. So when onClick runs, hbv already holds the code just picked.
        findViewById(R.id.rb_hbv_option1_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbv_option2_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbv_option3_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbv_option4_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbv_option5_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbv_option6_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);

        /**
         * 乙肝时间
         */
        mRghbvTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_hbvTime_option1_QuestionnaireRectumInfoPage10Activity:
                        hbvTime = "1";
                        break;

                    case R.id.rb_hbvTime_option2_QuestionnaireRectumInfoPage10Activity:
                        hbvTime = "2";
                        break;

                    case R.id.rb_hbvTime_option3_QuestionnaireRectumInfoPage10Activity:
                        hbvTime = "3";
                        break;

                    case R.id.rb_hbvTime_option4_QuestionnaireRectumInfoPage10Activity:
                        hbvTime = "4";
                        break;

                    case R.id.rb_hbvTime_option5_QuestionnaireRectumInfoPage10Activity:
                        hbvTime = "5";
                        break;
                }
            }
        });
        // The time buttons share the same onClick, so a click in either group can finish the page
        // once both codes are set.
        findViewById(R.id.rb_hbvTime_option1_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbvTime_option2_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbvTime_option3_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbvTime_option4_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_hbvTime_option5_QuestionnaireRectumInfoPage10Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until both codes are set. Example: with hbv "2" loaded and hbvTime
        // empty, tapping an hbv option does nothing. Tapping time option 4 sets hbvTime to "4",
        // and that same click saves both codes and moves on. Tapping an option that is already
        // checked leaves its code unchanged but still saves and advances.
        if (TextUtils.isEmpty(hbv) || TextUtils.isEmpty(hbvTime)) {
        } else {
            //设置进结直肠对象 并保存
            rectumScreening.setHbv(hbv);
            rectumScreening.setHbvTime(hbvTime);
            // Saving before page 11 starts means that page's own query by questionnaireId already
            // finds these two codes stored.
            rectumScreening.save();
            //跳转到下一条目
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage11Activity.class);
            // The key passed on is read from the loaded record rather than from the
            // questionnaireId field. Page 11 reads it under the same "questionnaireId" key.
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            // This page is not finished, so going back from page 11 returns to it with its
            // selections still checked.
            startActivity(intent);
        }
    }

    /**
     * 返回事件
     */
    public void onBack(View view) {
        // Only this page closes. A choice that was not followed by a successful onClick is not
        // saved.
        finish();
    }
}
