/*
 * Shows the sixth page of the rectal screening questionnaire, with three single-choice groups
 * whose answers are string codes "1" to "2", "1" to "4" and "1" to "5". It follows the same
 * sequence as page 5: initView, then initData loads the RectumScreening row named by the
 * questionnaireId extra and pre-checks stored answers, then initLister attaches the listeners.
 * Change listeners copy each checked option's code into a field. Clicks on any option reach
 * onClick, which saves the three values onto the row and opens page 7 once all of them are
 * present. For its lifetime the page is also handed to the submit receiver, which is registered
 * for its action.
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
 * 类作用描述 : 直肠肿瘤问卷第6页
 */

public class QuestionnaireRectumInfoPage6Activity extends BaseActivity implements View.OnClickListener {


    /**
     * Groups filled by initView; they must exist before initData checks the restored options.
     */
    private RadioGroup mRgisTakeTow;
    private RadioGroup mRgtakeTowDosage;
    private RadioGroup mRgtakeTowTime;
    /**
     * Answer codes; empty or null counts as unanswered, and onClick requires all three.
     */
    private String     isTakeTow  = "";
    private String     takeTowDosage = "";
    private String     takeTowTime  = "";

    private QuestionnaireRectumReceiver questionnaireRectumReceiver;
    /**
     * Row used by both initData and onClick; page 5 passes its questionnaireId, so both pages edit
     * the same record.
     */
    private RectumScreening rectumScreening;
    private int questionnaireId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page6);

        // Same order as page 5: find the views, restore from the record, then attach listeners, so
        // restored values come from the record and not from the listeners.
        initView();
        initData();
        initLister();

        //动态注册广播提交信息
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    private void initView() {
        mRgisTakeTow = (RadioGroup) findViewById(R.id.rg_isTakeTow_QuestionnaireRectumInfoPage6Activity);
        mRgtakeTowDosage = (RadioGroup) findViewById(R.id.rg_takeTowDosage_QuestionnaireRectumInfoPage6Activity);
        mRgtakeTowTime = (RadioGroup) findViewById(R.id.rg_takeTowTime_QuestionnaireRectumInfoPage6Activity);
    }

    private void initData(){
        // -1 when the extra is missing; page 5 sets it when it opens this page.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // A matching row must exist, since its getters are used right away.
        rectumScreening = new Select().from(RectumScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        isTakeTow = rectumScreening.getIsTakeTow();
        takeTowDosage = rectumScreening.getTakeTowDosage();
        takeTowTime = rectumScreening.getTakeTowTime();

        // isEmpty guards against null as well as empty, so the string switch never sees null.
        // Example: a stored "2" checks option 2, while any other code leaves the group unchecked
        // but stays in the field.
        if(!TextUtils.isEmpty(isTakeTow)){
            switch (isTakeTow){
                case "1":
                    mRgisTakeTow.check(R.id.rb_isTakeTow_option1_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "2":
                    mRgisTakeTow.check(R.id.rb_isTakeTow_option2_QuestionnaireRectumInfoPage6Activity);
                    break;
                default:
                    break;
            }
        }

        // Same restore for the dosage, codes "1" to "4".
        if(!TextUtils.isEmpty(takeTowDosage)){
            switch (takeTowDosage){
                case "1":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option1_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "2":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option2_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "3":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option3_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "4":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option4_QuestionnaireRectumInfoPage6Activity);
                    break;
                default:
                    break;
            }
        }

        // Same restore for the time, codes "1" to "5".
        if(!TextUtils.isEmpty(takeTowTime)){
            switch (takeTowTime){
                case "1":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option1_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "2":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option2_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "3":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option3_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "4":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option4_QuestionnaireRectumInfoPage6Activity);
                    break;
                case "5":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option5_QuestionnaireRectumInfoPage6Activity);
                    break;
                default:
                    break;
            }
        }
    }

    private void initLister()
    {
        // Inverse of the restore: checking option 2 stores "2", and ids that are not listed leave
        // the field as it was.
        mRgisTakeTow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_isTakeTow_option1_QuestionnaireRectumInfoPage6Activity:
                        isTakeTow = "1";
                        break;
                    case R.id.rb_isTakeTow_option2_QuestionnaireRectumInfoPage6Activity:
                        isTakeTow = "2";
                        break;
                    default:
                        break;
                }
            }
        });
        // Every option routes its clicks to onClick. The radio button's checked state, and through
        // the listener above the field, is updated before onClick runs.
        findViewById(R.id.rb_isTakeTow_option1_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_isTakeTow_option2_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);

        // Dosage mapping, options 1 to 4.
        mRgtakeTowDosage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_takeTowDosage_option1_QuestionnaireRectumInfoPage6Activity:
                        takeTowDosage = "1";
                        break;
                    case R.id.rb_takeTowDosage_option2_QuestionnaireRectumInfoPage6Activity:
                        takeTowDosage = "2";
                        break;
                    case R.id.rb_takeTowDosage_option3_QuestionnaireRectumInfoPage6Activity:
                        takeTowDosage = "3";
                        break;
                    case R.id.rb_takeTowDosage_option4_QuestionnaireRectumInfoPage6Activity:
                        takeTowDosage = "4";
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeTowDosage_option1_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option2_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option3_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option4_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);

        // Time mapping, options 1 to 5.
        mRgtakeTowTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_takeTowTime_option1_QuestionnaireRectumInfoPage6Activity:
                        takeTowTime = "1";
                        break;
                    case R.id.rb_takeTowTime_option2_QuestionnaireRectumInfoPage6Activity:
                        takeTowTime = "2";
                        break;
                    case R.id.rb_takeTowTime_option3_QuestionnaireRectumInfoPage6Activity:
                        takeTowTime = "3";
                        break;
                    case R.id.rb_takeTowTime_option4_QuestionnaireRectumInfoPage6Activity:
                        takeTowTime = "4";
                        break;
                    case R.id.rb_takeTowTime_option5_QuestionnaireRectumInfoPage6Activity:
                        takeTowTime = "5";
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeTowTime_option1_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option2_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option3_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option4_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option5_QuestionnaireRectumInfoPage6Activity).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicking any option tries to advance, but only when all three answers are set. Example:
        // with isTakeTow "1" and dosage "3" answered but no time chosen, the user stays on this
        // page.
        if(!TextUtils.isEmpty(isTakeTow) && !TextUtils.isEmpty(takeTowDosage) && !TextUtils.isEmpty(takeTowTime)) {
            rectumScreening.setIsTakeTow(isTakeTow);
            rectumScreening.setTakeTowDosage(takeTowDosage);
            rectumScreening.setTakeTowTime(takeTowTime);
            // Only these three columns are changed on the row loaded in initData before it is
            // saved.
            rectumScreening.save();

            // Forwards the row's questionnaireId, so page 7 receives the same id. Every qualifying
            // click opens another page 7.
            Intent intent = new Intent(QuestionnaireRectumInfoPage6Activity.this, QuestionnaireRectumInfoPage7Activity.class);
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }


    /**
     * @param view 页面左侧,返回按钮=> 返回上一个页面
     */
    public void onBack(View view)
    {
        // Returns to page 5 when the page was opened from there, without saving; answers are saved
        // only in onClick.
        finish();
    }
}
