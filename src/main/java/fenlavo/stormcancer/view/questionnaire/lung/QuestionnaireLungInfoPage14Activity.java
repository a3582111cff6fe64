/*
 * Restores and records the six-option glycuresisTime answer on the shared LungScreening row, then
 * opens page 15. The view is bound first, then the stored code is turned into a checked button,
 * and only then are listeners attached, so restoring does not trigger them. A tap on an option
 * sets glycuresisTime through the change listener before onClick runs, and onClick saves that code
 * and passes the questionnaireId forward. While the page exists it is registered with the
 * singleton receiver for the submit broadcast.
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
 * 肺癌筛查
 */
public class QuestionnaireLungInfoPage14Activity extends BaseActivity implements View.OnClickListener{
    private RadioGroup mRgglycuresisTime;
    /**
     * Holds "1" to "6" once chosen or restored; null or empty means no answer, which blocks
     * onClick.
     */
    private String glycuresisTime;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * The single record this page edits; the same row is read and saved by the other pages for
     * this questionnaire.
     */
    private LungScreening lungScreening;
    private int questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page14);
        initView();
        initData();
        initLister();
        // Only broadcasts with exactly this action reach the receiver here.
        IntentFilter intentFilter=new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver=QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        // Paired with the unregister in onDestroy; the shared receiver is registered once per page
        // that is alive.
        registerReceiver(questionnaireLungReceiver,intentFilter);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this page's registration so a destroyed page is not left registered with the
        // shared receiver.
        unregisterReceiver(questionnaireLungReceiver);
    }
    private void initView() {
        mRgglycuresisTime= (RadioGroup) findViewById(R.id.rg_glycuresisTime_QuestionnaireLungInfoPage14Activity);


    }

    private void initData() {
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // executeSingle gives one matching row for the questionnaireId read above.
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        glycuresisTime = lungScreening.getGlycuresisTime();
        if(!TextUtils.isEmpty(glycuresisTime)){
            // Maps each stored code to its button, for example "2" checks option 2; any other
            // value checks nothing but stays in the field.
            switch (glycuresisTime){
                case "1":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option1_QuestionnaireLungInfoPage14Activity);
                    break;
                case "2":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option2_QuestionnaireLungInfoPage14Activity);
                    break;
                case "3":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option3_QuestionnaireLungInfoPage14Activity);
                    break;
                case "4":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option4_QuestionnaireLungInfoPage14Activity);
                    break;
                case "5":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option5_QuestionnaireLungInfoPage14Activity);
                    break;
                case "6":
                    mRgglycuresisTime.check(R.id.rb_glycuresisTime_option6_QuestionnaireLungInfoPage14Activity);
                    break;
            }
        }

    }

    private void initLister() {
        // Converts the checked button back to its code, the reverse of the switch in initData; an
        // id not listed leaves the field unchanged.
        mRgglycuresisTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_glycuresisTime_option1_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="1";
                        break;
                    case R.id.rb_glycuresisTime_option2_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="2";
                        break;
                    case R.id.rb_glycuresisTime_option3_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="3";
                        break;
                    case R.id.rb_glycuresisTime_option4_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="4";
                        break;
                    case R.id.rb_glycuresisTime_option5_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="5";
                        break;
                    case R.id.rb_glycuresisTime_option6_QuestionnaireLungInfoPage14Activity:
                        glycuresisTime="6";
                        break;
                }
            }
        });
        // The buttons double as the forward control: each tap also calls onClick.
        findViewById(R.id.rb_glycuresisTime_option1_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
        findViewById(R.id.rb_glycuresisTime_option2_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
        findViewById(R.id.rb_glycuresisTime_option3_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
        findViewById(R.id.rb_glycuresisTime_option4_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
        findViewById(R.id.rb_glycuresisTime_option5_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
        findViewById(R.id.rb_glycuresisTime_option6_QuestionnaireLungInfoPage14Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a chosen or restored answer the tap does nothing.
        if(!TextUtils.isEmpty(glycuresisTime)){
            Intent intent=new Intent(this, QuestionnaireLungInfoPage15Activity.class);
            // Creating the intent first has no effect on the result; the row is saved before
            // startActivity, so page 15 reads the new value from the database.
            lungScreening.setGlycuresisTime(glycuresisTime);
            lungScreening.save();
            intent.putExtra("questionnaireId",lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Finishes just this page and returns to page 13, which is still on the back stack.
     */
    public void onBack(View view) {
        finish();
    }
}
