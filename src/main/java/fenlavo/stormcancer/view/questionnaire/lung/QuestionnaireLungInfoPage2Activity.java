/*
 * Shows page 2 of the lung questionnaire, with two radio-group questions whose answers are stored
 * as code strings in the local record. onCreate finds the groups, loads the record for the
 * questionnaireId extra, restores any saved answers and attaches listeners. Each change listener
 * only updates a field. The shared click handler saves both answers and opens page 3 once both are
 * set. Like page 1, it registers the shared receiver for the broadcast page 17 sends, and
 * unregisters it in onDestroy.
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

/**
 * 肺癌问卷问题2
 */
public class QuestionnaireLungInfoPage2Activity extends BaseActivity implements View.OnClickListener{


    private RadioGroup mRglungDiseaseSituation;
    private RadioGroup mRgdiseaseTime;

    /**
     * These start as "" but are overwritten in initData by the stored values, which may be null.
     * The checks in onClick treat null and "" alike.
     */
    private String lungDiseaseSituation = "";
    private String diseaseTime = "";
    /**
     * Record loaded in initData by questionnaireId. It is updated and saved in onClick.
     */
    private LungScreening lungScreening;
    private int questionnaireId;

    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which checks buttons in the groups. Listeners are
        // attached last, after the saved answers are restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page2);
        initView();
        initData();
        initLister();

        // This is the action page 17 broadcasts after a successful submit. The same receiver
        // instance is shared with the other pages.
        IntentFilter filter=new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");

        questionnaireLungReceiver= QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registration made in onCreate for this page's context.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mRglungDiseaseSituation = (RadioGroup) findViewById(R.id.rg_lungDiseaseSituation_QuestionnaireLungInfoPage2Activity);
        mRgdiseaseTime = (RadioGroup) findViewById(R.id.rg_diseaseTime_QuestionnaireLungInfoPage2Activity);

    }

    private void initData() {
        // The id is the extra from page 1, or -1 if it is missing. The query below selects the row
        // whose questionnaireId equals it.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        lungDiseaseSituation = lungScreening.getLungDiseaseSituation();
        diseaseTime = lungScreening.getDiseaseTime();

        // A stored code "1" to "5" selects the matching option. check() does not fire click
        // listeners, so restoring answers never moves to the next page.
        if (!TextUtils.isEmpty(lungDiseaseSituation)) {
            switch (lungDiseaseSituation) {
                case "1":
                    mRglungDiseaseSituation.check(R.id.rb_lungDiseaseSituation_option1_QuestionnaireLungInfoPage2Activity);
                    break;
                case "2":
                    mRglungDiseaseSituation.check(R.id.rb_lungDiseaseSituation_option2_QuestionnaireLungInfoPage2Activity);
                    break;
                case "3":
                    mRglungDiseaseSituation.check(R.id.rb_lungDiseaseSituation_option3_QuestionnaireLungInfoPage2Activity);
                    break;
                case "4":
                    mRglungDiseaseSituation.check(R.id.rb_lungDiseaseSituation_option4_QuestionnaireLungInfoPage2Activity);
                    break;
                case "5":
                    mRglungDiseaseSituation.check(R.id.rb_lungDiseaseSituation_option5_QuestionnaireLungInfoPage2Activity);
                    break;
            }
        }
        // The same restore logic is used for the second question, with codes "1" to "6"; other
        // values leave the group unchecked.
        if (!TextUtils.isEmpty(diseaseTime)) {
            switch (diseaseTime) {
                case "1":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option1_QuestionnaireLungInfoPage2Activity);
                    break;
                case "2":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option2_QuestionnaireLungInfoPage2Activity);
                    break;
                case "3":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option3_QuestionnaireLungInfoPage2Activity);
                    break;
                case "4":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option4_QuestionnaireLungInfoPage2Activity);
                    break;
                case "5":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option5_QuestionnaireLungInfoPage2Activity);
                    break;
                case "6":
                    mRgdiseaseTime.check(R.id.rb_diseaseTime_option6_QuestionnaireLungInfoPage2Activity);
                    break;
            }
        }
    }

    private void initLister() {
        mRglungDiseaseSituation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button to its code; for example, option 4 sets "4".
                switch (checkedId) {
                    case R.id.rb_lungDiseaseSituation_option1_QuestionnaireLungInfoPage2Activity:
                        lungDiseaseSituation = "1";
                        break;
                    case R.id.rb_lungDiseaseSituation_option2_QuestionnaireLungInfoPage2Activity:
                        lungDiseaseSituation = "2";
                        break;
                    case R.id.rb_lungDiseaseSituation_option3_QuestionnaireLungInfoPage2Activity:
                        lungDiseaseSituation = "3";
                        break;
                    case R.id.rb_lungDiseaseSituation_option4_QuestionnaireLungInfoPage2Activity:
                        lungDiseaseSituation = "4";
                        break;
                    case R.id.rb_lungDiseaseSituation_option5_QuestionnaireLungInfoPage2Activity:
                        lungDiseaseSituation = "5";
                        break;
                }
            }
        });

        // Every option of both groups shares onClick. A click changes the checked state first, so
        // the change listener has already set the field when onClick runs.
        findViewById(R.id.rb_lungDiseaseSituation_option1_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_lungDiseaseSituation_option2_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_lungDiseaseSituation_option3_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_lungDiseaseSituation_option4_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_lungDiseaseSituation_option5_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);

        mRgdiseaseTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the second group's buttons to codes "1" to "6" in the same way.
                switch (checkedId){
                    case R.id.rb_diseaseTime_option1_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "1";
                        break;
                    case R.id.rb_diseaseTime_option2_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "2";
                        break;
                    case R.id.rb_diseaseTime_option3_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "3";
                        break;
                    case R.id.rb_diseaseTime_option4_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "4";
                        break;
                    case R.id.rb_diseaseTime_option5_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "5";
                        break;
                    case R.id.rb_diseaseTime_option6_QuestionnaireLungInfoPage2Activity:
                        diseaseTime = "6";
                        break;
                }
            }
        });

        findViewById(R.id.rb_diseaseTime_option1_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_diseaseTime_option2_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_diseaseTime_option3_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_diseaseTime_option4_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_diseaseTime_option5_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);
        findViewById(R.id.rb_diseaseTime_option6_QuestionnaireLungInfoPage2Activity).setOnClickListener(this);

    }

    /**
     * This runs for a click on any option of either group. For example, picking situation "2" with
     * no time yet returns early. Then picking time "4" saves both answers and opens page 3.
     * Clicking an already checked option still calls onClick, so page 3 is opened again with
     * unchanged values.
     */
    @Override
    public void onClick(View view) {
        if(TextUtils.isEmpty(lungDiseaseSituation)||TextUtils.isEmpty(diseaseTime)){return;}
        lungScreening.setLungDiseaseSituation(lungDiseaseSituation);
        lungScreening.setDiseaseTime(diseaseTime);
        // The record must be saved before page 3 starts, so it holds the answers under the same
        // questionnaireId.
        lungScreening.save();
        Intent intent = new Intent(QuestionnaireLungInfoPage2Activity.this, QuestionnaireLungInfoPage3Activity.class);
        // The id is passed on under the same key, so the next page can load this record.
        intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
        startActivity(intent);
    }

    /**
     * Closes the page without saving; answers already saved by onClick remain stored.
     */
    public void onBack(View view) {
        finish();
    }


}
