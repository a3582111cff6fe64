/*
 * Handles the six-option appendicitisTime question on the shared LungScreening row and leads on to
 * page 17. onCreate binds the group, restores any stored code as a checked button, and then
 * attaches listeners so that the restore step does not fire them. Tapping an option updates
 * appendicitisTime through the change listener and then calls onClick, which saves the code and
 * starts page 17 with the record's questionnaireId. The page is added to the singleton receiver
 * for the submit broadcast and unregistered in onDestroy.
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
public class QuestionnaireLungInfoPage16Activity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mRgappendicitisTime;
    /**
     * Answer code "1" to "6"; null or empty stops onClick from saving or moving on.
     */
    private String appendicitisTime;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Looked up once per page, edited and saved in place, so all pages update the same
     * questionnaire row.
     */
    private LungScreening lungScreening;
    private int questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page16);
        initView();
        initData();
        initLister();
        // Registers interest in this single action only.
        IntentFilter intentFilter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        // The receiver is a single shared object; each page adds itself and registers, and must
        // unregister on destroy.
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, intentFilter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate for this page.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mRgappendicitisTime = (RadioGroup) findViewById(R.id.rg_appendicitisTime_QuestionnaireLungInfoPage16Activity);


    }

    private void initData() {
        // -1 is used when the starting intent carries no questionnaireId.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        // The restored code also becomes the answer, so tapping the checked option saves and
        // advances without a change event.
        appendicitisTime = lungScreening.getAppendicitisTime();
        if (!TextUtils.isEmpty(appendicitisTime)) {
            // Code to button mapping: "1" checks option 1, up to "6" for option 6; other values
            // check nothing.
            switch (appendicitisTime) {
                case "1":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option1_QuestionnaireLungInfoPage16Activity);
                    break;
                case "2":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option2_QuestionnaireLungInfoPage16Activity);
                    break;
                case "3":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option3_QuestionnaireLungInfoPage16Activity);
                    break;
                case "4":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option4_QuestionnaireLungInfoPage16Activity);
                    break;
                case "5":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option5_QuestionnaireLungInfoPage16Activity);
                    break;
                case "6":
                    mRgappendicitisTime.check(R.id.rb_appendicitisTime_option6_QuestionnaireLungInfoPage16Activity);
                    break;
            }
        }

    }

    private void initLister() {
        // Attached after the restore, so only user taps reach it; option 3 sets "3", and an
        // unlisted id leaves the field as it was.
        mRgappendicitisTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_appendicitisTime_option1_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "1";
                        break;
                    case R.id.rb_appendicitisTime_option2_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "2";
                        break;
                    case R.id.rb_appendicitisTime_option3_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "3";
                        break;
                    case R.id.rb_appendicitisTime_option4_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "4";
                        break;
                    case R.id.rb_appendicitisTime_option5_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "5";
                        break;
                    case R.id.rb_appendicitisTime_option6_QuestionnaireLungInfoPage16Activity:
                        appendicitisTime = "6";
                        break;
                }
            }
        });
        // Routes every option tap to onClick, making selection and navigation one action.
        findViewById(R.id.rb_appendicitisTime_option1_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_appendicitisTime_option2_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_appendicitisTime_option3_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_appendicitisTime_option4_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_appendicitisTime_option5_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_appendicitisTime_option6_QuestionnaireLungInfoPage16Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No answer means the tap does nothing further.
        if (!TextUtils.isEmpty(appendicitisTime)) {
            lungScreening.setAppendicitisTime(appendicitisTime);
            // Saved first so that page 17 can read this answer from the database.
            lungScreening.save();
            Intent intent = new Intent(this, QuestionnaireLungInfoPage17Activity.class);
            intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent);
        }

    }

    /**
     * Closes only this page and returns to page 15, which is still on the back stack.
     */
    public void onBack(View view) {
        finish();
    }
}
