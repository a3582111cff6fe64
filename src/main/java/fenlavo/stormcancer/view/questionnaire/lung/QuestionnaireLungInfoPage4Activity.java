/*
 * Shows one page of a lung screening questionnaire with two single-choice questions, restores
 * answers already saved for the questionnaire, and saves both answers when the user taps a choice.
 * initData loads one LungScreening row and checks the matching radio buttons. The checked-change
 * listeners keep two string codes current, and onClick saves them to the same row once both are
 * set, then opens the next page with the same id. The activity also joins a shared receiver for
 * one broadcast action while it is alive.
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

public class QuestionnaireLungInfoPage4Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Id read from the launching intent; -1 when the extra is absent.
     */
    private int questionnaireId;
    /**
     * The row edited by this page; onClick writes both answers back into it and saves it.
     */
    private LungScreening lungScreening;

    private RadioGroup mRgenvironmentalFactor;
    private RadioGroup mRgcontactEnvironment;
    /**
     * Answer codes as strings: "1" to "10" for this one and "1" to "5" for the next. Empty or null
     * means unanswered, which blocks saving in onClick.
     */
    private String environmentalFactor;
    private String contactEnvironment;
    /**
     * Shared singleton instance, registered here and unregistered in onDestroy so the registration
     * ends with the activity.
     */
    private QuestionnaireLungReceiver questionnaireLungReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page4);
        // initView must run before initData, which checks buttons in the groups. initData runs
        // before initLister, so restoring saved answers fires no listener; the code fields are
        // already filled from the row at that point.
        initView();
        initData();
        initLister();

        // The receiver gets this activity through addActivity and hears only broadcasts with this
        // action while the activity exists.
        IntentFilter intentFilter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver,intentFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mRgenvironmentalFactor = (RadioGroup) findViewById(R.id.rg_environmentalFactor_QuestionnaireLungInfoPage4Activity);
        mRgcontactEnvironment = (RadioGroup) findViewById(R.id.rg_contactEnvironment_QuestionnaireLungInfoPage4Activity);
    }

    private void initData() {

        // The same id is used both as the lookup key and, through the row, in the extra passed on
        // in onClick.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

        // Expects a saved row for this id, since the lines below read from the result without a
        // null check.
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        // Seeds the fields from storage, so if the user changes only one answer, the other still
        // counts as set in onClick.
        environmentalFactor = lungScreening.getEnvironmentalFactor();
        contactEnvironment= lungScreening.getContactEnvironment();

        // A saved value outside "1" to "10" matches no case and leaves the group unchecked, though
        // the field keeps that value. For example, a stored "3" checks option 3.
        if (!TextUtils.isEmpty(environmentalFactor)) {
            switch (environmentalFactor) {
                case "1":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option1_QuestionnaireLungInfoPage4Activity);
                    break;
                case "2":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option2_QuestionnaireLungInfoPage4Activity);
                    break;
                case "3":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option3_QuestionnaireLungInfoPage4Activity);
                    break;
                case "4":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option4_QuestionnaireLungInfoPage4Activity);
                    break;
                case "5":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option5_QuestionnaireLungInfoPage4Activity);
                    break;
                case "6":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option6_QuestionnaireLungInfoPage4Activity);
                    break;
                case "7":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option7_QuestionnaireLungInfoPage4Activity);
                    break;
                case "8":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option8_QuestionnaireLungInfoPage4Activity);
                    break;
                case "9":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option9_QuestionnaireLungInfoPage4Activity);
                    break;
                case "10":
                    mRgenvironmentalFactor.check(R.id.rb_environmentalFactor_option10_QuestionnaireLungInfoPage4Activity);
                    break;
            }
        }
        // Same restore for the second group, which has five options. For example, a stored "5"
        // checks option 5, and "6" checks nothing.
        if (!TextUtils.isEmpty(contactEnvironment)) {
            switch (contactEnvironment) {
                case "1":
                    mRgcontactEnvironment.check(R.id.rb_contactEnvironment_option1_QuestionnaireLungInfoPage4Activity);
                    break;
                case "2":
                    mRgcontactEnvironment.check(R.id.rb_contactEnvironment_option2_QuestionnaireLungInfoPage4Activity);
                    break;
                case "3":
                    mRgcontactEnvironment.check(R.id.rb_contactEnvironment_option3_QuestionnaireLungInfoPage4Activity);
                    break;
                case "4":
                    mRgcontactEnvironment.check(R.id.rb_contactEnvironment_option4_QuestionnaireLungInfoPage4Activity);
                    break;
                case "5":
                    mRgcontactEnvironment.check(R.id.rb_contactEnvironment_option5_QuestionnaireLungInfoPage4Activity);
                    break;

            }
        }
    }

    private void initLister() {
        // Maps the checked button id back to its code, the reverse of the switch in initData. For
        // example, choosing option 7 sets "7".
        mRgenvironmentalFactor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_environmentalFactor_option1_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "1";
                        break;
                    case R.id.rb_environmentalFactor_option2_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "2";
                        break;
                    case R.id.rb_environmentalFactor_option3_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "3";
                        break;
                    case R.id.rb_environmentalFactor_option4_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "4";
                        break;
                    case R.id.rb_environmentalFactor_option5_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "5";
                        break;
                    case R.id.rb_environmentalFactor_option6_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "6";
                        break;
                    case R.id.rb_environmentalFactor_option7_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "7";
                        break;
                    case R.id.rb_environmentalFactor_option8_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "8";
                        break;
                    case R.id.rb_environmentalFactor_option9_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "9";
                        break;
                    case R.id.rb_environmentalFactor_option10_QuestionnaireLungInfoPage4Activity:
                        environmentalFactor = "10";
                        break;
                }
            }
        });
        // Each button also gets this activity as click listener. A RadioButton click toggles its
        // checked state, firing the checked-change listener, before onClick runs, so onClick sees
        // the new code.
        findViewById(R.id.rb_environmentalFactor_option1_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option2_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option3_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option4_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option5_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option6_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option7_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option8_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option9_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_environmentalFactor_option10_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);

        // Same mapping for the second group. The five codes here must stay in step with the five
        // cases in initData.
        mRgcontactEnvironment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_contactEnvironment_option1_QuestionnaireLungInfoPage4Activity:
                        contactEnvironment = "1";
                        break;
                    case R.id.rb_contactEnvironment_option2_QuestionnaireLungInfoPage4Activity:
                        contactEnvironment = "2";
                        break;
                    case R.id.rb_contactEnvironment_option3_QuestionnaireLungInfoPage4Activity:
                        contactEnvironment = "3";
                        break;
                    case R.id.rb_contactEnvironment_option4_QuestionnaireLungInfoPage4Activity:
                        contactEnvironment = "4";
                        break;
                    case R.id.rb_contactEnvironment_option5_QuestionnaireLungInfoPage4Activity:
                        contactEnvironment = "5";
                        break;
                }

            }
        });
        // Clicking an already checked button changes nothing in the group, so no checked-change
        // event fires. onClick still runs, though, and saves and moves on with the current codes.
        findViewById(R.id.rb_contactEnvironment_option1_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_contactEnvironment_option2_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_contactEnvironment_option3_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_contactEnvironment_option4_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_contactEnvironment_option5_QuestionnaireLungInfoPage4Activity).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both answers are needed. For example, with nothing saved before, tapping environment
        // option 2 sets that code, but contactEnvironment is still empty, so nothing is saved and
        // the page stays. A later tap on contact option 4 then saves "2" and "4" and moves on.
        if(TextUtils.isEmpty(environmentalFactor)|| TextUtils.isEmpty(contactEnvironment))
            return;
        lungScreening.setEnvironmentalFactor(environmentalFactor);
        lungScreening.setContactEnvironment(contactEnvironment);
        // Persists before starting the next page, so the next screen, which gets only the id, can
        // read these answers from storage.
        lungScreening.save();

        Intent intent = new Intent(this, QuestionnaireLungInfoPage5Activity.class);
        // Forwards the id stored in the row rather than the field read from the intent.
        intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
        startActivity(intent);
    }

    /**
     * Closes the page without saving. Choices made here reach storage only through onClick.
     */
    public void onBack(View view) {
        finish();
    }
}
