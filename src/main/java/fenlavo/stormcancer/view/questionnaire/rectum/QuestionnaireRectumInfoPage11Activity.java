/*
 * Shows one six-option group for the appendectomy time code of the RectumScreening row that
 * matches the questionnaireId intent extra. The code is saved back to that row. The stored code
 * pre-checks its button, and a change listener keeps the String field current. A click on any
 * option saves the code and opens page 12 once a code is present. As on the other pages, the
 * activity joins the shared receiver and registers it for the submit broadcast until it is
 * destroyed.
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
 * 结直肠中的第十一项 用户信息填写页面
 */
public class QuestionnaireRectumInfoPage11Activity extends BaseActivity implements View.OnClickListener {
    /**
     * 阑尾时间指标
     */
    private String cutAppendectomyTime = "";
    //广播接收器
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    //视图声明
    private RadioGroup mRgcutAppendectomyTime;

    //当前条目的问卷主键
    private int questionnaireId;

    //待保存的结直肠对象
    private RectumScreening rectumScreening;

    /**
     * The order matters: initView supplies the RadioGroup that initData checks and initLister
     * listens to. Because the listener is attached after the stored code is checked, the restore
     * does not pass through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page11);
        //初始化组件
        initView();
        initData();
        initLister();
        /*****************
         广播接收器初始化
         *****************/
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // This is the same shared receiver instance the other pages use, registered here under
        // this activity's context.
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
        // This must match the registration in onCreate; unregistering on a context where the
        // receiver was never registered throws IllegalArgumentException.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        //组件初始化
        mRgcutAppendectomyTime = (RadioGroup) findViewById(R.id.rg_cutAppendectomyTime_QuestionnaireRectumInfoPage11Activity);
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
        //阑尾时间指标读取
        cutAppendectomyTime = rectumScreening.getCutAppendectomyTime();

        /*********
         设置组件
         *********/
        if (!TextUtils.isEmpty(cutAppendectomyTime)) {
            // The field's "" default is replaced here by the stored value, which may be null.
            // TextUtils.isEmpty treats null and "" alike as unanswered.
            switch (cutAppendectomyTime) {
                case "1":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option1_QuestionnaireRectumInfoPage11Activity);
                    break;

                case "2":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option2_QuestionnaireRectumInfoPage11Activity);
                    break;

                case "3":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option3_QuestionnaireRectumInfoPage11Activity);
                    break;

                case "4":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option4_QuestionnaireRectumInfoPage11Activity);
                    break;

                case "5":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option5_QuestionnaireRectumInfoPage11Activity);
                    break;

                case "6":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option6_QuestionnaireRectumInfoPage11Activity);
                    break;
            }
        }
    }


    /**
     * 初始化监听
     */
    private void initLister() {
        /**
         * 阑尾时间指标
         */
        mRgcutAppendectomyTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Option N maps to "N". Any other id, such as -1 from a cleared group, keeps the
                // previous code.
                switch (checkedId) {

                    case R.id.rb_cutAppendectomyTime_option1_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "1";
                        break;

                    case R.id.rb_cutAppendectomyTime_option2_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "2";
                        break;

                    case R.id.rb_cutAppendectomyTime_option3_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "3";
                        break;

                    case R.id.rb_cutAppendectomyTime_option4_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "4";
                        break;

                    case R.id.rb_cutAppendectomyTime_option5_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "5";
                        break;

                    case R.id.rb_cutAppendectomyTime_option6_QuestionnaireRectumInfoPage11Activity:
                        cutAppendectomyTime = "6";
                        break;
                }
            }
        });
        // Each option also calls onClick. The radio button toggles and fires the change listener
        // first, so the field is already updated when onClick checks it.
        findViewById(R.id.rb_cutAppendectomyTime_option1_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option2_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option3_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option4_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option5_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option6_QuestionnaireRectumInfoPage11Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no code, a click does nothing. For example, a first tap on option 5 sets "5" and
        // then saves and moves on in the same click. Tapping an option that is already checked
        // saves the same code again and advances.
        if (TextUtils.isEmpty(cutAppendectomyTime)) {
        } else {
            //设置进结直肠对象 并保存
            rectumScreening.setCutAppendectomyTime(cutAppendectomyTime);
            // The row is saved before page 12 starts, so page 12's query by questionnaireId reads
            // this answer.
            rectumScreening.save();
            //跳转到下一条目
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage12Activity.class);
            // The key comes from the loaded record and is sent under "questionnaireId", the name
            // page 12 reads.
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            // This page stays in the back stack, so returning from page 12 shows the chosen option
            // still checked.
            startActivity(intent);
        }
    }

    /**
     * 返回事件
     */
    public void onBack(View view) {
        // Closes only this page. A choice made without a completed onClick is not stored.
        finish();
    }
}
