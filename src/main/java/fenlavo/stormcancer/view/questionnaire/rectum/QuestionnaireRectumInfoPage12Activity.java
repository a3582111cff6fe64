/*
 * Shows one six-option group for the cholecystectomy time code and saves it into the
 * RectumScreening row found by the questionnaireId intent extra. The stored code first checks its
 * button. A change listener then tracks the user's choice in a String field. A click on any option
 * persists the code and opens page 13 once one is set. The page also joins the shared receiver and
 * registers it for the submit broadcast while it exists.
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
 * 结直肠中的第十二项 用户信息填写页面
 */
public class QuestionnaireRectumInfoPage12Activity extends BaseActivity implements View.OnClickListener {
    /**
     * 切除胆囊时间指标
     */
    private String cholecystectomyTime;
    //广播接收器
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    //视图声明
    private RadioGroup mRgcholecystectomyTime;

    //当前条目的问卷主键
    private int questionnaireId;

    //待保存的结直肠对象
    private RectumScreening rectumScreening;

    /**
     * initView must precede initData and initLister, since both use the RadioGroup. The stored
     * code is checked before the listener exists, so the restore bypasses the listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page12);
        //初始化组件
        initView();
        initData();
        initLister();
        /*****************
         广播接收器初始化
         *****************/
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // getInstance gives the receiver shared by all the pages. This page adds itself to it and
        // registers it under its own context.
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
        // This undoes the registration from onCreate on this context. Unregistering a receiver
        // that is not registered here throws IllegalArgumentException.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        //组件初始化
        mRgcholecystectomyTime = (RadioGroup) findViewById(R.id.rg_cholecystectomyTime_QuestionnaireRectumInfoPage12Activity);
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
        //切除胆囊时间指标读取
        cholecystectomyTime = rectumScreening.getCholecystectomyTime();

        /*********
         设置组件
         *********/
        if (!TextUtils.isEmpty(cholecystectomyTime)) {
            // The stored value may be null or empty, and either is skipped. A code outside "1" to
            // "6" checks nothing, yet it stays in the field and would be saved back by onClick.
            switch (cholecystectomyTime) {
                case "1":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option1_QuestionnaireRectumInfoPage12Activity);
                    break;

                case "2":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option2_QuestionnaireRectumInfoPage12Activity);
                    break;

                case "3":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option3_QuestionnaireRectumInfoPage12Activity);
                    break;

                case "4":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option4_QuestionnaireRectumInfoPage12Activity);
                    break;

                case "5":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option5_QuestionnaireRectumInfoPage12Activity);
                    break;

                case "6":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option6_QuestionnaireRectumInfoPage12Activity);
                    break;
            }
        }
    }


    /**
     * 初始化监听
     */
    private void initLister() {
        /**
         * 切除胆囊时间指标
         */
        mRgcholecystectomyTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Option N maps to "N". Any other id, including -1 for a cleared group, keeps the
                // field as it was.
                switch (checkedId) {

                    case R.id.rb_cholecystectomyTime_option1_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "1";
                        break;

                    case R.id.rb_cholecystectomyTime_option2_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "2";
                        break;

                    case R.id.rb_cholecystectomyTime_option3_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "3";
                        break;

                    case R.id.rb_cholecystectomyTime_option4_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "4";
                        break;

                    case R.id.rb_cholecystectomyTime_option5_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "5";
                        break;

                    case R.id.rb_cholecystectomyTime_option6_QuestionnaireRectumInfoPage12Activity:
                        cholecystectomyTime = "6";
                        break;
                }
            }
        });
        // Every option also reports to onClick. The radio button toggles first and fires the
        // listener above, so onClick sees the new code.
        findViewById(R.id.rb_cholecystectomyTime_option1_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option2_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option3_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option4_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option5_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option6_QuestionnaireRectumInfoPage12Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click does nothing while no code is set. Example: a first tap on option 2 sets "2",
        // and that same click saves and opens page 13. Re-tapping a checked option saves the
        // unchanged code and advances.
        if (TextUtils.isEmpty(cholecystectomyTime)) {
        } else {
            //设置进结直肠对象 并保存
            rectumScreening.setCholecystectomyTime(cholecystectomyTime);
            // Saving before starting page 13 lets that page's query by questionnaireId see this
            // answer.
            rectumScreening.save();
            //跳转到下一条目
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage13Activity.class);
            // The key is taken from the loaded record and sent as "questionnaireId", the extra
            // name the next page reads.
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            // This page is left open, so backing out of page 13 shows the chosen option still
            // checked.
            startActivity(intent);
        }
    }

    /**
     * 返回事件
     */
    public void onBack(View view) {
        // Only this page is closed. A selection not followed by a completed onClick is lost.
        finish();
    }
}
