/*
 * Shows page 9 of the bowel screening questionnaire, with two five-option radio questions:
 * intestinal history and its time. onCreate builds the views, then initData loads the screening
 * record for the passed questionnaireId and pre-checks any saved answers, and initLister wires the
 * buttons. Checked-change listeners keep the two answer codes ("1" to "5") in fields. Every option
 * click goes to onClick, which saves and opens page 10 once both codes are set. The page also
 * joins the shared rectum questionnaire receiver for its submit broadcast while it exists.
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
 * 肠道问卷第9页：肠道病史及其时间，两题都选后点击选项进入下一页
 */
public class QuestionnaireRectumInfoPage9Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Record loaded in initData and written back in onClick; it is the same object, so the save
     * updates the stored row.
     */
    private RectumScreening rectumScreening;
    /**
     * Is -1 when the launching intent carries no "questionnaireId" extra.
     */
    private int questionnaireId;
    /**
     * Answer codes "1" to "5", taken first from the record and then replaced by each new radio
     * selection; empty or null means the question is unanswered.
     */
    private String intestinalHistory, intestinalTime;
    private RadioGroup mRgintestinalHistory, mRgintestinalTime;
    /**
     * Shared instance from getInstance; the same object is registered here and unregistered in
     * onDestroy.
     */
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page9);
        // initView must run first, because initData calls check() on the radio groups it finds.
        initView();
        initData();
        initLister();
        // This page listens for the submit action that the questionnaire's final page broadcasts;
        // how it reacts is up to the receiver.
        IntentFilter filter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not stay
        // registered after the page is gone.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    private void initView() {
        mRgintestinalHistory = (RadioGroup) findViewById(R.id.rg_intestinalHistory_QuestionnaireRectumInfoPage9Activity);
        mRgintestinalTime = (RadioGroup) findViewById(R.id.rg_intestinalTime_QuestionnaireRectumInfoPage9Activity);
    }

    private void initData() {
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // Takes the single row whose questionnaireId matches; the lines after it assume a row was
        // found.
        rectumScreening = new Select().from(RectumScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        intestinalHistory = rectumScreening.getIntestinalHistory();
        intestinalTime = rectumScreening.getIntestinalTime();
        // Only codes "1" to "5" select a button; an empty or other stored value leaves the group
        // unchecked.
        if (!TextUtils.isEmpty(intestinalHistory)) {
            switch (intestinalHistory) {
                case "1":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option1_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "2":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option2_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "3":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option3_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "4":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option4_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "5":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option5_QuestionnaireRectumInfoPage9Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(intestinalTime)) {
            switch (intestinalTime) {
                case "1":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option1_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "2":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option2_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "3":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option3_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "4":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option4_QuestionnaireRectumInfoPage9Activity);
                    break;
                case "5":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option5_QuestionnaireRectumInfoPage9Activity);
                    break;
            }
        }
    }

    private void initLister() {
        // Attached after initData, so pre-checking saved answers does not run these listeners; the
        // fields already hold those values.
        mRgintestinalHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intestinalHistory_option1_QuestionnaireRectumInfoPage9Activity:
                        intestinalHistory = "1";
                        break;
                    case R.id.rb_intestinalHistory_option2_QuestionnaireRectumInfoPage9Activity:
                        intestinalHistory = "2";
                        break;
                    case R.id.rb_intestinalHistory_option3_QuestionnaireRectumInfoPage9Activity:
                        intestinalHistory = "3";
                        break;
                    case R.id.rb_intestinalHistory_option4_QuestionnaireRectumInfoPage9Activity:
                        intestinalHistory = "4";
                        break;
                    case R.id.rb_intestinalHistory_option5_QuestionnaireRectumInfoPage9Activity:
                        intestinalHistory = "5";
                        break;
                }
            }
        });
        // A RadioButton changes its checked state before it calls its click listener, so
        // intestinalHistory is already updated when onClick runs.
        findViewById(R.id.rb_intestinalHistory_option1_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option2_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option3_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option4_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option5_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);

        mRgintestinalTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_intestinalTime_option1_QuestionnaireRectumInfoPage9Activity:
                        intestinalTime = "1";
                        break;
                    case R.id.rb_intestinalTime_option2_QuestionnaireRectumInfoPage9Activity:
                        intestinalTime = "2";
                        break;
                    case R.id.rb_intestinalTime_option3_QuestionnaireRectumInfoPage9Activity:
                        intestinalTime = "3";
                        break;
                    case R.id.rb_intestinalTime_option4_QuestionnaireRectumInfoPage9Activity:
                        intestinalTime = "4";
                        break;
                    case R.id.rb_intestinalTime_option5_QuestionnaireRectumInfoPage9Activity:
                        intestinalTime = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_intestinalTime_option1_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option2_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option3_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option4_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option5_QuestionnaireRectumInfoPage9Activity).setOnClickListener(this);
    }

    /**
     * Runs on every option click. For example, with history "2" saved, a click on time option 3
     * sets intestinalTime to "3", and this click saves and moves to page 10. If only one question
     * is answered, nothing happens.
     */
    public void onClick(View v) {
        if (!TextUtils.isEmpty(intestinalHistory)
                && !TextUtils.isEmpty(intestinalTime)) {
            // Both answers are written to the record together, and only after both are present.
            rectumScreening.setIntestinalHistory(intestinalHistory);
            rectumScreening.setIntestinalTime(intestinalTime);
            rectumScreening.save();
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage10Activity.class);
            // Passes the record's own questionnaireId, so page 10 loads the same row.
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Returns to the previous page without saving any answer that has not yet been saved.
     */
    public void onBack(View v) {
        finish();
    }
}
