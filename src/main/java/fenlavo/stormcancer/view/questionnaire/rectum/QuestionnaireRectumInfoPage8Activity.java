/*
 * Shows the eighth questionnaire page, a single seven-option group about bowel movements, for the
 * RectumScreening row named by the questionnaireId extra. It follows page seven's flow: load the
 * row and pre-check the stored code, map each checked button back to a code string through a
 * checked-change listener, and let every option click call onClick, which saves the code and opens
 * page nine once a value is present. The activity stays registered with the shared
 * QuestionnaireRectumReceiver for the page-sixteen submit broadcast until it is destroyed.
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
 * 直肠癌筛查问卷第八页   判断大便情况
 * 类名：QuestionnaireRectumInfoPage8Activity
 */

public class QuestionnaireRectumInfoPage8Activity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mRgshitSituation;
    private int questionnaireId;//获取登记表id
    private RectumScreening rectumScreening;//数据库实体类
    /**
     * Empty until initData or a selection fills it; TextUtils.isEmpty counts null as unanswered
     * too.
     */
    private String shitSituation = "";//大便情况
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page8);
        // initView precedes initData because the restore calls check() on the bound group, and
        // initLister comes last so that restore does not reach the listener.
        initView();
        initData();
        initLister();

        //注册广播接收者
        IntentFilter filter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // Same shared receiver instance page seven registers; this page is added to it and
        // registered for the same action.
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the destroyed page no longer gets the submit
        // broadcast.
        super.onDestroy();
        //解注册广播接收者
        unregisterReceiver(questionnaireRectumReceiver);
    }


    /**
     * 初始化view
     */
    private void initView() {
        mRgshitSituation = (RadioGroup) findViewById(R.id.rg_shitSituation_QuestionnaireRectumInfoPage8Activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to -1 without the extra; the row read here is the one page seven saved and
        // passed on by id.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        rectumScreening = new Select()
                .from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();

        shitSituation = rectumScreening.getShitSituation();

        // Codes "1" to "7" select the matching option, e.g. "5" checks option 5; any other stored
        // value leaves the group unchecked but stays in the field.
        if (!TextUtils.isEmpty(shitSituation)) {
            switch (shitSituation) {
                case "1":
                    mRgshitSituation.check(R.id.rb_shitSituation_option1_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "2":
                    mRgshitSituation.check(R.id.rb_shitSituation_option2_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "3":
                    mRgshitSituation.check(R.id.rb_shitSituation_option3_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "4":
                    mRgshitSituation.check(R.id.rb_shitSituation_option4_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "5":
                    mRgshitSituation.check(R.id.rb_shitSituation_option5_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "6":
                    mRgshitSituation.check(R.id.rb_shitSituation_option6_QuestionnaireRectumInfoPage8Activity);
                    break;
                case "7":
                    mRgshitSituation.check(R.id.rb_shitSituation_option7_QuestionnaireRectumInfoPage8Activity);
                    break;

            }
        }
    }

    /**
     * 初始化监听器
     */
    private void initLister() {
        mRgshitSituation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverse of the restore switch; unlisted ids, including -1 on a cleared group,
                // leave the code as it was.
                switch (checkedId) {
                    case R.id.rb_shitSituation_option1_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "1";
                        break;
                    case R.id.rb_shitSituation_option2_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "2";
                        break;
                    case R.id.rb_shitSituation_option3_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "3";
                        break;
                    case R.id.rb_shitSituation_option4_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "4";
                        break;
                    case R.id.rb_shitSituation_option5_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "5";
                        break;
                    case R.id.rb_shitSituation_option6_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "6";
                        break;
                    case R.id.rb_shitSituation_option7_QuestionnaireRectumInfoPage8Activity:
                        shitSituation = "7";
                        break;
                }
            }
        });
        // The click reaches onClick after the button's toggle has run the checked-change listener,
        // so shitSituation already holds the new code.
        findViewById(R.id.rb_shitSituation_option1_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option2_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option3_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option4_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option5_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option6_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option7_QuestionnaireRectumInfoPage8Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single answer is enough here, so the first option click saves and moves to page nine;
        // a later click repeats the save and starts page nine again.
        if (!TextUtils.isEmpty(shitSituation)) {
            rectumScreening.setShitSituation(shitSituation);
            rectumScreening.save();
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage9Activity.class);
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * 返回上一页
     */
    public void onBack(View view) {
        // Leaves without saving; only onClick writes the row.
        finish();
    }
}
