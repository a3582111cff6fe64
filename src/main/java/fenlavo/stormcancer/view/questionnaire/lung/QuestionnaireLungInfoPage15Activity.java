/*
 * Shows the six-option cholecystitisTime question, prefilled from the LungScreening row for the
 * given questionnaireId, and moves to page 16 after saving the chosen code. initView, initData and
 * initLister run in that order: the group must exist before a stored answer can check a button,
 * and the listener comes last so restoring stays silent. A tap checks an option, the change
 * listener stores its code, and onClick writes it to the row, saves and starts the next page. The
 * page is tied to the shared receiver from onCreate until onDestroy.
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
public class QuestionnaireLungInfoPage15Activity extends BaseActivity implements View.OnClickListener{
    private RadioGroup mRgcholecystitisTime;
    /**
     * Code of the current answer; onClick acts only when it is not null or empty.
     */
    private String cholecystitisTime;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Changed in place and saved on each advance, so the row keeps the answers of earlier pages as
     * well.
     */
    private LungScreening lungScreening;
    private int questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page15);
        initView();
        initData();
        initLister();
        // The action string must match the one sent for submission, or this page's receiver never
        // fires.
        IntentFilter intentFilter=new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        // getInstance returns the shared receiver; addActivity gives it this page, and the
        // registration is undone in onDestroy.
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
        mRgcholecystitisTime= (RadioGroup) findViewById(R.id.rg_cholecystitisTime_QuestionnaireLungInfoPage15Activity);


    }

    private void initData() {
        // Uses -1 when no questionnaireId extra is present.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        // Taking the stored code directly means a returning user can go on by tapping the option
        // already shown as checked.
        cholecystitisTime = lungScreening.getCholecystitisTime();
        if(!TextUtils.isEmpty(cholecystitisTime)){
            // Turns the code into a checked button, for example "5" checks option 5; unknown codes
            // leave the group unchecked.
            switch (cholecystitisTime){
                case "1":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option1_QuestionnaireLungInfoPage15Activity);
                    break;
                case "2":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option2_QuestionnaireLungInfoPage15Activity);
                    break;
                case "3":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option3_QuestionnaireLungInfoPage15Activity);
                    break;
                case "4":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option4_QuestionnaireLungInfoPage15Activity);
                    break;
                case "5":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option5_QuestionnaireLungInfoPage15Activity);
                    break;
                case "6":
                    mRgcholecystitisTime.check(R.id.rb_cholecystitisTime_option6_QuestionnaireLungInfoPage15Activity);
                    break;
            }
        }

    }

    private void initLister() {
        // Set after initData, so the check() above does not call it; later taps update the field,
        // for example option 6 gives "6".
        mRgcholecystitisTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_cholecystitisTime_option1_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="1";
                        break;
                    case R.id.rb_cholecystitisTime_option2_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="2";
                        break;
                    case R.id.rb_cholecystitisTime_option3_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="3";
                        break;
                    case R.id.rb_cholecystitisTime_option4_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="4";
                        break;
                    case R.id.rb_cholecystitisTime_option5_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="5";
                        break;
                    case R.id.rb_cholecystitisTime_option6_QuestionnaireLungInfoPage15Activity:
                        cholecystitisTime="6";
                        break;
                }
            }
        });
        // Each button also calls onClick, so picking an answer also advances; the change listener
        // has already run by then.
        findViewById(R.id.rb_cholecystitisTime_option1_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystitisTime_option2_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystitisTime_option3_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystitisTime_option4_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystitisTime_option5_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
        findViewById(R.id.rb_cholecystitisTime_option6_QuestionnaireLungInfoPage15Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(!TextUtils.isEmpty(cholecystitisTime)){
            lungScreening.setCholecystitisTime(cholecystitisTime);
            // The save must precede startActivity, since page 16 loads the row from the database
            // rather than from this object.
            lungScreening.save();
            Intent intent=new Intent(this, QuestionnaireLungInfoPage16Activity.class);
            // Forwards the id held by the record, which is the id this page used in its query.
            intent.putExtra("questionnaireId",lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Ends only this page; page 14 stays open below it, and saved answers are kept.
     */
    public void onBack(View view) {
        finish();
    }
}
