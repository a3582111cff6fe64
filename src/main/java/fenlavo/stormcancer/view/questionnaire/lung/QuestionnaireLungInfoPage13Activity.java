/*
 * Asks one six-option question, fills in any answer already stored in the LungScreening row, and
 * saves the new answer before opening page 14. onCreate must bind the RadioGroup before initData
 * restores the answer, and initData runs before initLister attaches the listeners. Tapping an
 * option first checks it, which sets cholecystectomyTime through the checked-change listener, and
 * then reaches onClick, which stores that code, saves the row and starts the next page with the
 * same questionnaireId. The page also joins a shared receiver for the submit broadcast and leaves
 * it in onDestroy.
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
public class QuestionnaireLungInfoPage13Activity extends BaseActivity implements View.OnClickListener{
    private RadioGroup mRgcholecystectomyTime;
    /**
     * Answer code shared by the restore step, the change listener and onClick; while it is null or
     * empty, onClick neither saves nor navigates.
     */
    private String cholecystectomyTime;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Loaded once in initData and changed in place, so each save writes to the same record.
     */
    private LungScreening lungScreening;
    private int questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page13);
        initView();
        initData();
        initLister();
        IntentFilter intentFilter=new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        // One receiver instance is shared by every page; addActivity hands it this page, and the
        // registration below must be matched by the unregister in onDestroy.
        questionnaireLungReceiver=QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver,intentFilter);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(questionnaireLungReceiver);
    }
    private void initView() {
        mRgcholecystectomyTime= (RadioGroup) findViewById(R.id.rg_cholecystectomyTime_QuestionnaireLungInfoPage13Activity);


    }

    private void initData() {
        // Falls back to -1 when the extra is absent.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        // The stored code goes straight into the field, so tapping the already checked option
        // advances again with that value even though no change event fires.
        cholecystectomyTime = lungScreening.getCholecystectomyTime();
        if(!TextUtils.isEmpty(cholecystectomyTime)){
            // A code outside "1" to "6" checks nothing while the field still holds it; for
            // example, a stored "7" leaves the group blank, yet onClick would save "7" again.
            switch (cholecystectomyTime){
                case "1":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option1_QuestionnaireLungInfoPage13Activity);
                    break;
                case "2":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option2_QuestionnaireLungInfoPage13Activity);
                    break;
                case "3":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option3_QuestionnaireLungInfoPage13Activity);
                    break;
                case "4":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option4_QuestionnaireLungInfoPage13Activity);
                    break;
                case "5":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option5_QuestionnaireLungInfoPage13Activity);
                    break;
                case "6":
                    mRgcholecystectomyTime.check(R.id.rb_cholecystectomyTime_option6_QuestionnaireLungInfoPage13Activity);
                    break;
            }
        }

    }

    private void initLister() {
        // Attached after the restore step, so the check() calls in initData never reach it.
        // Tapping option 4 sets "4".
        mRgcholecystectomyTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_cholecystectomyTime_option1_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="1";
                        break;
                    case R.id.rb_cholecystectomyTime_option2_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="2";
                        break;
                    case R.id.rb_cholecystectomyTime_option3_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="3";
                        break;
                    case R.id.rb_cholecystectomyTime_option4_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="4";
                        break;
                    case R.id.rb_cholecystectomyTime_option5_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="5";
                        break;
                    case R.id.rb_cholecystectomyTime_option6_QuestionnaireLungInfoPage13Activity:
                        cholecystectomyTime ="6";
                        break;
                }
            }
        });
        // Every option also reports to onClick, so choosing an answer records it and moves on in
        // one tap.
        findViewById(R.id.rb_cholecystectomyTime_option1_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option2_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option3_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option4_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option5_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystectomyTime_option6_QuestionnaireLungInfoPage13Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(!TextUtils.isEmpty(cholecystectomyTime )){
            lungScreening.setCholecystectomyTime(cholecystectomyTime);
            // Saved before the next page starts, because that page reads the row back from the
            // database by questionnaireId.
            lungScreening.save();
            Intent intent=new Intent(this, QuestionnaireLungInfoPage14Activity.class);
            intent.putExtra("questionnaireId",lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Closes only this page; the previous page was not finished, so it shows again, and answers
     * already saved stay in the row.
     */
    public void onBack(View view) {
        finish();
    }
}
