/*
 * Shows two single-choice questions for the lung screening questionnaire, intestinalHistory and
 * intestinalTime, and saves both together once each has an answer. initData loads the
 * LungScreening row for the questionnaireId extra, copies both stored codes into fields, and
 * checks the matching buttons. Each group's change listener updates its own field. Every option
 * tap calls onClick, which saves and opens page 12 only when both fields are non-empty. While the
 * page is alive it stays registered with the shared QuestionnaireLungReceiver for the submit
 * broadcast.
 */
package fenlavo.stormcancer.view.questionnaire.lung;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.LungScreening;
import fenlavo.stormcancer.receiver.QuestionnaireLungReceiver;
import fenlavo.stormcancer.util.BaseActivity;

public class QuestionnaireLungInfoPage11Activity extends BaseActivity implements View.OnClickListener {


    private RadioGroup mRgintestinalHistory;
    /**
     * Code from "1" to "5", copied from the row in initData. A null or empty value counts as
     * unanswered in onClick.
     */
    private String intestinalHistory;
    private RadioGroup mRgintestinalTime;
    /**
     * Code from "1" to "5" for the second group, handled the same way as intestinalHistory.
     */
    private String intestinalTime;

    private int questionnaireId;
    /**
     * Row shared by initData, which reads it, and onClick, which writes both answers back into it
     * and saves.
     */
    private LungScreening lungScreening;
    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page11);

        initView();
        initData();
        initLister();

        // Registers this page for the same submit action as the other pages and adds it to the
        // shared receiver instance. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(questionnaireLungReceiver);
    }


    private void initView() {
        /*RadioGroup找到*/
        mRgintestinalHistory = (RadioGroup) findViewById(R.id.rg_intestinalHistory_QuestionnaireLungInfoPage11Activity);
        mRgintestinalTime = (RadioGroup) findViewById(R.id.rg_intestinalTime_QuestionnaireLungInfoPage11Activity);
    }

    private void initData() {
        /*获取序号*/
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        /*根据序号获取数据 赋予对应的值*/
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        // Both fields start from the stored values, so a page whose answers were already saved can
        // advance after a single tap.
        intestinalHistory = lungScreening.getIntestinalHistory();
        intestinalTime = lungScreening.getIntestinalTime();

        // Restores the first group before any listener is attached. check() never calls
        // OnClickListener, so this step does not save or navigate.
        if (!TextUtils.isEmpty(intestinalHistory)) {
            switch (intestinalHistory) {
                case "1":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option1_QuestionnaireLungInfoPage11Activity);
                    break;
                case "2":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option2_QuestionnaireLungInfoPage11Activity);
                    break;
                case "3":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option3_QuestionnaireLungInfoPage11Activity);
                    break;
                case "4":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option4_QuestionnaireLungInfoPage11Activity);
                    break;
                case "5":
                    mRgintestinalHistory.check(R.id.rb_intestinalHistory_option5_QuestionnaireLungInfoPage11Activity);
                    break;
            }
        }

        // Restores the second group independently. A stored history with no stored time checks
        // only the first group.
        if (!TextUtils.isEmpty(intestinalTime)) {
            switch (intestinalTime) {
                case "1":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option1_QuestionnaireLungInfoPage11Activity);
                    break;
                case "2":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option2_QuestionnaireLungInfoPage11Activity);
                    break;
                case "3":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option3_QuestionnaireLungInfoPage11Activity);
                    break;
                case "4":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option4_QuestionnaireLungInfoPage11Activity);
                    break;
                case "5":
                    mRgintestinalTime.check(R.id.rb_intestinalTime_option5_QuestionnaireLungInfoPage11Activity);
                    break;
            }
        }
    }

    private void initLister() {

        // Maps the checked id in the first group to its code. For example, option 4 sets
        // intestinalHistory to "4" and leaves intestinalTime unchanged.
        mRgintestinalHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_intestinalHistory_option1_QuestionnaireLungInfoPage11Activity:
                        intestinalHistory = "1";
                        break;
                    case R.id.rb_intestinalHistory_option2_QuestionnaireLungInfoPage11Activity:
                        intestinalHistory = "2";
                        break;
                    case R.id.rb_intestinalHistory_option3_QuestionnaireLungInfoPage11Activity:
                        intestinalHistory = "3";
                        break;
                    case R.id.rb_intestinalHistory_option4_QuestionnaireLungInfoPage11Activity:
                        intestinalHistory = "4";
                        break;
                    case R.id.rb_intestinalHistory_option5_QuestionnaireLungInfoPage11Activity:
                        intestinalHistory = "5";
                        break;

                }
            }
        });
        // These taps reach onClick after the change listener above has run, because a RadioButton
        // toggles its checked state before calling its click listener.
        findViewById(R.id.rb_intestinalHistory_option1_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option2_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option3_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option4_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalHistory_option5_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);

        // Same mapping for the second group, which writes only intestinalTime.
        mRgintestinalTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_intestinalTime_option1_QuestionnaireLungInfoPage11Activity:
                        intestinalTime = "1";
                        break;
                    case R.id.rb_intestinalTime_option2_QuestionnaireLungInfoPage11Activity:
                        intestinalTime = "2";
                        break;
                    case R.id.rb_intestinalTime_option3_QuestionnaireLungInfoPage11Activity:
                        intestinalTime = "3";
                        break;
                    case R.id.rb_intestinalTime_option4_QuestionnaireLungInfoPage11Activity:
                        intestinalTime = "4";
                        break;
                    case R.id.rb_intestinalTime_option5_QuestionnaireLungInfoPage11Activity:
                        intestinalTime = "5";
                        break;

                }
            }
        });
        // Taps in the second group also trigger onClick, so answering either group last can
        // complete the page.
        findViewById(R.id.rb_intestinalTime_option1_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option2_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option3_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option4_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
        findViewById(R.id.rb_intestinalTime_option5_QuestionnaireLungInfoPage11Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty treats null as empty, so both answers are required. For example, with
        // no stored data, tapping history option 2 saves nothing. A later tap on time option 4
        // then saves "2" and "4" and opens page 12.
        if (!TextUtils.isEmpty(intestinalHistory) && !TextUtils.isEmpty(intestinalTime)) {

            // Both setters run before one save, so the row is never written with only one of the
            // two answers from this page.
            lungScreening.setIntestinalHistory(intestinalHistory);
            lungScreening.setIntestinalTime(intestinalTime);
            lungScreening.save();
            Intent intent = new Intent(this, QuestionnaireLungInfoPage12Activity.class);
            // Passes the row's own questionnaireId on to page 12.
            intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Closes the page without writing anything.
     */
    public void onBack(View v) {
        finish();
    }
}
