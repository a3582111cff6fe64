/*
 * Runs the third page of the lung screening questionnaire, which asks five single-choice smoking
 * questions and stores each answer as a code string in a LungScreening record. onCreate first
 * finds the five radio groups, then loads the record for the questionnaireId passed in the
 * launching Intent and checks the saved options, and only after that attaches listeners. Each
 * group's checked-change listener writes the chosen code into its own String field. Every option
 * button also sends clicks to onClick, which copies all five fields into the record, saves it and
 * opens page 4, but only once all five are set. The activity also hands itself to the shared
 * QuestionnaireLungReceiver and registers that receiver for one broadcast action, unregistering it
 * in onDestroy.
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
 * 肺癌筛查项目调查问卷页3
 * 吸烟情况
 */
public class QuestionnaireLungInfoPage3Activity extends BaseActivity implements View.OnClickListener {


    //吸烟史
    private RadioGroup mRgsmokingHistory;
    //吸烟年限
    private RadioGroup mRgsmokeYears;
    //戒烟年限
    private RadioGroup mRgquittingTime;
    //曾戒烟史
    private RadioGroup mRgquittingHistory;
    //曾戒烟年限
    private RadioGroup mRgpastSmokeYears;


    //吸烟史
    private String smokingHistory = "";
    //吸烟年限
    private String smokeYears = "";
    //戒烟年限
    private String quittingTime = "";
    //曾戒烟史
    private String quittingHistory = "";
    //曾戒烟年限
    private String pastSmokeYears = "";
    /**
     * Database row for this questionnaire, loaded once in initData. The String fields are copied
     * into it only in onClick, so until every group is answered it still holds the previously
     * stored answers.
     */
    private LungScreening lungScreening;
    /**
     * Holds the id read from the launching Intent and used to select the record. Page 4 is sent
     * the record's own getQuestionnaireId rather than this field.
     */
    private int questionnaireId;
    //受触发的广播
    private QuestionnaireLungReceiver questionnaireLungReceiver;


    /**
     * The call order matters. initView must run first because initData calls check() on the groups
     * it finds. initData runs before initLister, so the saved answers are restored before any
     * listener exists. Because check() is not a click, onClick never runs on restore, and
     * reopening a fully answered page does not jump ahead to page 4.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page3);
        initView();
        initData();
        initLister();

        // The receiver listens for this single action string. The instance comes from getInstance
        // and is also given this activity through addActivity, so any reaction to the broadcast is
        // handled inside the receiver.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);
    }

    /**
     * Pairs with registerReceiver in onCreate. Without this call, Android reports a leaked
     * receiver when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(questionnaireLungReceiver);
    }

    /**
     * Later code uses these five groups without null checks, so each id must exist in
     * activity_questionnaire_lung_info_page3.
     */
    private void initView() {

        mRgsmokingHistory = (RadioGroup) findViewById(R.id.rg_smokingHistory_QuestionnaireLungInfoPage3Activity);
        mRgsmokeYears = (RadioGroup) findViewById(R.id.rg_smokeYears_QuestionnaireLungInfoPage3Activity);
        mRgquittingTime = (RadioGroup) findViewById(R.id.rg_quittingTime_QuestionnaireLungInfoPage3Activity);
        mRgquittingHistory = (RadioGroup) findViewById(R.id.rg_quittingHistory_QuestionnaireLungInfoPage3Activity);
        mRgpastSmokeYears = (RadioGroup) findViewById(R.id.rg_pastSmokeYears_QuestionnaireLungInfoPage3Activity);
    }

    private void initData() {
        // If the extra is missing, the id falls back to -1 and the query below looks for a record
        // with questionnaireId -1.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        //根据问卷id查询出用户之前添加的信息-回显
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        // Copies the stored codes into the working fields. A getter may return null;
        // TextUtils.isEmpty treats null like an empty string, so an unanswered question leaves its
        // group unchecked and keeps onClick from saving.
        smokingHistory = lungScreening.getSmokingHistory();
        smokeYears = lungScreening.getSmokeYears();
        quittingTime = lungScreening.getQuittingTime();
        quittingHistory = lungScreening.getQuittingHistory();
        pastSmokeYears = lungScreening.getPastSmokeYears();


        // Each stored code checks the option with the same number. For example, smokingHistory "3"
        // checks option3. A code with no matching case leaves the group unchecked, but the field
        // still holds that code.
        if (!TextUtils.isEmpty(smokingHistory)) {
            switch (smokingHistory) {
                case "1":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option1_QuestionnaireLungInfoPage3Activity);
                    break;
                case "2":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option2_QuestionnaireLungInfoPage3Activity);
                    break;
                case "3":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option3_QuestionnaireLungInfoPage3Activity);
                    break;
                case "4":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option4_QuestionnaireLungInfoPage3Activity);
                    break;
                case "5":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option5_QuestionnaireLungInfoPage3Activity);
                    break;
                case "6":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option6_QuestionnaireLungInfoPage3Activity);
                    break;
                case "7":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option7_QuestionnaireLungInfoPage3Activity);
                    break;
            }
        }

        // This group has only six options, so only the codes "1" to "6" restore a check.
        if (!TextUtils.isEmpty(smokeYears)) {
            switch (smokeYears) {
                case "1":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option1_QuestionnaireLungInfoPage3Activity);
                    break;
                case "2":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option2_QuestionnaireLungInfoPage3Activity);
                    break;
                case "3":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option3_QuestionnaireLungInfoPage3Activity);
                    break;
                case "4":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option4_QuestionnaireLungInfoPage3Activity);
                    break;
                case "5":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option5_QuestionnaireLungInfoPage3Activity);
                    break;
                case "6":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option6_QuestionnaireLungInfoPage3Activity);
                    break;
            }
        }

        // This group has five options, with codes "1" to "5".
        if (!TextUtils.isEmpty(quittingTime)) {
            switch (quittingTime) {
                case "1":
                    mRgquittingTime.check(R.id.rb_quittingTime_option1_QuestionnaireLungInfoPage3Activity);
                    break;
                case "2":
                    mRgquittingTime.check(R.id.rb_quittingTime_option2_QuestionnaireLungInfoPage3Activity);
                    break;
                case "3":
                    mRgquittingTime.check(R.id.rb_quittingTime_option3_QuestionnaireLungInfoPage3Activity);
                    break;
                case "4":
                    mRgquittingTime.check(R.id.rb_quittingTime_option4_QuestionnaireLungInfoPage3Activity);
                    break;
                case "5":
                    mRgquittingTime.check(R.id.rb_quittingTime_option5_QuestionnaireLungInfoPage3Activity);
                    break;
            }
        }

        // This group has seven options and uses the same numbering as smokingHistory.
        if (!TextUtils.isEmpty(quittingHistory)) {
            switch (quittingHistory) {
                case "1":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option1_QuestionnaireLungInfoPage3Activity);
                    break;
                case "2":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option2_QuestionnaireLungInfoPage3Activity);
                    break;
                case "3":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option3_QuestionnaireLungInfoPage3Activity);
                    break;
                case "4":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option4_QuestionnaireLungInfoPage3Activity);
                    break;
                case "5":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option5_QuestionnaireLungInfoPage3Activity);
                    break;
                case "6":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option6_QuestionnaireLungInfoPage3Activity);
                    break;
                case "7":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option7_QuestionnaireLungInfoPage3Activity);
                    break;
            }
        }
        // This group has six options, with codes "1" to "6".
        if (!TextUtils.isEmpty(pastSmokeYears)) {

            switch (pastSmokeYears) {
                case "1":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option1_QuestionnaireLungInfoPage3Activity);
                    break;
                case "2":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option2_QuestionnaireLungInfoPage3Activity);
                    break;
                case "3":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option3_QuestionnaireLungInfoPage3Activity);
                    break;
                case "4":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option4_QuestionnaireLungInfoPage3Activity);
                    break;
                case "5":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option5_QuestionnaireLungInfoPage3Activity);
                    break;
                case "6":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option6_QuestionnaireLungInfoPage3Activity);
                    break;
            }
        }

    }

    /**
     * Gives each group two hooks. A checked-change listener stores the code, and a click listener
     * on every option button runs onClick. Together they save the answers and move to the next
     * page.
     */
    private void initLister() {

        //吸烟史 答案
        mRgsmokingHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Turns the checked button id into its code, the reverse of the mapping in
                // initData. Both mappings must change together if options are added or reordered.
                // Any id not listed, including -1 when the group's check is cleared, leaves
                // smokingHistory unchanged.
                switch (checkedId) {
                    case R.id.rb_smokingHistory_option1_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "1";
                        break;
                    case R.id.rb_smokingHistory_option2_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "2";
                        break;
                    case R.id.rb_smokingHistory_option3_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "3";
                        break;
                    case R.id.rb_smokingHistory_option4_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "4";
                        break;
                    case R.id.rb_smokingHistory_option5_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "5";
                        break;
                    case R.id.rb_smokingHistory_option6_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "6";
                        break;
                    case R.id.rb_smokingHistory_option7_QuestionnaireLungInfoPage3Activity:
                        smokingHistory = "7";
                        break;

                }
            }
        });
        // A click on a radio button toggles it before its click listener runs. So the group
        // listener above has already updated smokingHistory by the time onClick checks the fields.
        findViewById(R.id.rb_smokingHistory_option1_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option2_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option3_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option4_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option5_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option6_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option7_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        //吸烟年限
        mRgsmokeYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same id-to-code mapping as initData for smokeYears, with option1 to option6
                // giving "1" to "6".
                switch (checkedId) {
                    case R.id.rb_smokeYears_option1_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "1";
                        break;
                    case R.id.rb_smokeYears_option2_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "2";
                        break;
                    case R.id.rb_smokeYears_option3_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "3";
                        break;
                    case R.id.rb_smokeYears_option4_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "4";
                        break;
                    case R.id.rb_smokeYears_option5_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "5";
                        break;
                    case R.id.rb_smokeYears_option6_QuestionnaireLungInfoPage3Activity:
                        smokeYears = "6";
                        break;
                }
            }
        });
        // The same click hook lets an answer here trigger the save once the other four fields are
        // set.
        findViewById(R.id.rb_smokeYears_option1_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option2_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option3_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option4_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option5_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option6_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        //戒烟年限
        mRgquittingTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same mapping for quittingTime, with option1 to option5 giving "1" to "5".
                switch (checkedId) {
                    case R.id.rb_quittingTime_option1_QuestionnaireLungInfoPage3Activity:
                        quittingTime = "1";
                        break;
                    case R.id.rb_quittingTime_option2_QuestionnaireLungInfoPage3Activity:
                        quittingTime = "2";
                        break;
                    case R.id.rb_quittingTime_option3_QuestionnaireLungInfoPage3Activity:
                        quittingTime = "3";
                        break;
                    case R.id.rb_quittingTime_option4_QuestionnaireLungInfoPage3Activity:
                        quittingTime = "4";
                        break;
                    case R.id.rb_quittingTime_option5_QuestionnaireLungInfoPage3Activity:
                        quittingTime = "5";
                        break;
                }
            }
        });

        // These buttons also lead to onClick, so any of the five groups can be the last answer
        // that completes the page.
        findViewById(R.id.rb_quittingTime_option1_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option2_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option3_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option4_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option5_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);


        //曾戒烟史
        mRgquittingHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same mapping for quittingHistory, with option1 to option7 giving "1" to "7".
                switch (checkedId) {
                    case R.id.rb_quittingHistory_option1_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "1";
                        break;
                    case R.id.rb_quittingHistory_option2_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "2";
                        break;
                    case R.id.rb_quittingHistory_option3_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "3";
                        break;
                    case R.id.rb_quittingHistory_option4_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "4";
                        break;
                    case R.id.rb_quittingHistory_option5_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "5";
                        break;
                    case R.id.rb_quittingHistory_option6_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "6";
                        break;
                    case R.id.rb_quittingHistory_option7_QuestionnaireLungInfoPage3Activity:
                        quittingHistory = "7";
                        break;

                }
            }
        });
        // Click hooks for the seven quittingHistory options.
        findViewById(R.id.rb_quittingHistory_option1_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option2_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option3_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option4_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option5_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option6_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option7_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        //曾戒烟年限
        mRgpastSmokeYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Same mapping for pastSmokeYears, with option1 to option6 giving "1" to "6".
                switch (checkedId) {
                    case R.id.rb_pastSmokeYears_option1_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "1";
                        break;
                    case R.id.rb_pastSmokeYears_option2_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "2";
                        break;
                    case R.id.rb_pastSmokeYears_option3_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "3";
                        break;
                    case R.id.rb_pastSmokeYears_option4_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "4";
                        break;
                    case R.id.rb_pastSmokeYears_option5_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "5";
                        break;
                    case R.id.rb_pastSmokeYears_option6_QuestionnaireLungInfoPage3Activity:
                        pastSmokeYears = "6";
                        break;
                }

            }
        });
        // Click hooks for the six pastSmokeYears options. These are the last buttons wired to
        // onClick.
        findViewById(R.id.rb_pastSmokeYears_option1_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option2_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option3_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option4_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option5_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option6_QuestionnaireLungInfoPage3Activity).setOnClickListener(this);
    }

    /**
     * Every option button in the five groups shares this handler, and it ignores which view was
     * clicked. The only decision is whether all five answers are now present.
     */
    @Override
    public void onClick(View v) {
        // Proceeds only when none of the five codes is null or empty. For example, with four
        // groups answered, clicking an option in the fifth group completes the set and the page
        // advances. Each later click on any option repeats the save and starts page 4 again.
        if (!TextUtils.isEmpty(smokingHistory) && !TextUtils.isEmpty(smokeYears) && !TextUtils.isEmpty(quittingTime) && !TextUtils.isEmpty(quittingHistory) && !TextUtils.isEmpty(pastSmokeYears)) {

            // The fields are written into the record only here, so the stored row changes only
            // after every question has an answer.
            lungScreening.setSmokingHistory(smokingHistory);
            lungScreening.setSmokeYears(smokeYears);
            lungScreening.setQuittingTime(quittingTime);
            lungScreening.setQuittingHistory(quittingHistory);
            lungScreening.setPastSmokeYears(pastSmokeYears);
            // save() is ActiveAndroid's persist call. It writes the five new codes to the row that
            // initData loaded.
            lungScreening.save();


            // Page 4 receives the same questionnaireId key that this page read in initData, so the
            // next page can look up the same record.
            Intent intent = new Intent(QuestionnaireLungInfoPage3Activity.this, QuestionnaireLungInfoPage4Activity.class);
            intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent);
        }

    }

    /**
     * Takes a View so it matches the method signature a layout onClick attribute needs. It only
     * finishes this page, and unanswered selections are not saved because onClick never ran for
     * them.
     */
    public void onBack(View v) {

        finish();

    }

}
