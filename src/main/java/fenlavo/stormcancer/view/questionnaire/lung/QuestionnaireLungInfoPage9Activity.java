/*
 * Shows one questionnaire page with three radio-button questions, tied to the lung screening
 * record chosen by the questionnaireId extra. On creation it binds the groups, reads the stored
 * codes for the three questions from that record and checks the matching buttons, then installs
 * listeners. Selecting a button stores a numeric string code in the field for its group. Any click
 * on an answer button runs onClick, which, once every field is non-empty, saves the codes into the
 * same record and launches the next page with the same id. While alive, the page is also added to
 * and registered with a shared receiver instance.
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
 * Serves as click listener for all of its own answer buttons, passed as this in initLister.
 */
public class QuestionnaireLungInfoPage9Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initView; initData and initLister both depend on these being set.
     */
    private RadioGroup mRgisTakeAspirin;
    private RadioGroup mRgtakeAspirinDosage;
    private RadioGroup mRgtakeAspirinTime;
    /**
     * Current answer codes, one per group; "" means unanswered. After initData they may also be
     * null if the record has no stored value, which the emptiness checks accept.
     */
    private String isTakeAspirin = "";
    private String takeAspirinDosage = "";
    private String takeAspirinTime = "";

    /**
     * Read from the intent extra in initData, -1 if the caller did not supply it.
     */
    private int questionnaireId;

    /**
     * Single row loaded in initData; onClick mutates and saves this same object.
     */
    private LungScreening lungScreening;

    /**
     * Obtained through getInstance(), so all pages share one receiver object.
     */
    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page9);
        // Order matters: views are bound before initData checks buttons in them, and the listeners
        // come after the restore, so restoring does not trigger them while the fields already hold
        // the loaded codes.
        initView();
        initData();
        initLister();

        // Registers this page with the shared receiver for the one action string, after adding the
        // activity to it.
        IntentFilter intentFilter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate so the receiver is not left registered for a
        // destroyed activity.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mRgisTakeAspirin = (RadioGroup) findViewById(R.id.rg_isTakeAspirin_QuestionnaireLungInfoPage9Activity);
        mRgtakeAspirinDosage = (RadioGroup) findViewById(R.id.rg_takeAspirinDosage_QuestionnaireLungInfoPage9Activity);
        mRgtakeAspirinTime = (RadioGroup) findViewById(R.id.rg_takeAspirinTime_QuestionnaireLungInfoPage9Activity);
    }

    private void initData() {
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // Loads the one LungScreening row whose questionnaireId column matches the extra.
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();

        // Stored codes are copied into the fields first and then mapped to buttons. For example, a
        // takeAspirinTime of "5" checks the fifth time option; an empty or null value skips its
        // switch and leaves the group unchecked.
        isTakeAspirin = lungScreening.getIsTakeAspirin();
        takeAspirinDosage = lungScreening.getTakeAspirinDosage();
        takeAspirinTime = lungScreening.getTakeAspirinTime();
        // Only "1" and "2" have buttons for this question; any other stored value leaves the group
        // unchecked while the field keeps it.
        if (!TextUtils.isEmpty(isTakeAspirin)) {
            switch (isTakeAspirin) {
                case "1":
                    mRgisTakeAspirin.check(R.id.rb_isTakeAspirin_option1_QuestionnaireLungInfoPage9Activity);
                    break;
                case "2":
                    mRgisTakeAspirin.check(R.id.rb_isTakeAspirin_option2_QuestionnaireLungInfoPage9Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(takeAspirinDosage)) {
            switch (takeAspirinDosage) {
                case "1":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option1_QuestionnaireLungInfoPage9Activity);
                    break;
                case "2":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option2_QuestionnaireLungInfoPage9Activity);
                    break;
                case "3":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option3_QuestionnaireLungInfoPage9Activity);
                    break;
                case "4":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option4_QuestionnaireLungInfoPage9Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(takeAspirinTime)) {
            switch (takeAspirinTime) {
                case "1":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option1_QuestionnaireLungInfoPage9Activity);
                    break;
                case "2":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option2_QuestionnaireLungInfoPage9Activity);
                    break;
                case "3":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option3_QuestionnaireLungInfoPage9Activity);
                    break;
                case "4":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option4_QuestionnaireLungInfoPage9Activity);
                    break;
                case "5":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option5_QuestionnaireLungInfoPage9Activity);
                    break;
            }
        }
    }

    private void initLister() {
        // Each group listener assigns the code for the checked id, the reverse of the mapping in
        // initData; an id not listed leaves the field unchanged.
        mRgisTakeAspirin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_isTakeAspirin_option1_QuestionnaireLungInfoPage9Activity:
                        isTakeAspirin = "1";
                        break;
                    case R.id.rb_isTakeAspirin_option2_QuestionnaireLungInfoPage9Activity:
                        isTakeAspirin = "2";
                        break;
                }
            }
        });
        // Clicks on these buttons also reach onClick. Because a RadioButton toggles before its
        // click listener fires, the group listener has already updated the field when onClick
        // tests it.
        findViewById(R.id.rb_isTakeAspirin_option1_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_isTakeAspirin_option2_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);

        mRgtakeAspirinDosage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeAspirinDosage_option1_QuestionnaireLungInfoPage9Activity:
                        takeAspirinDosage = "1";
                        break;
                    case R.id.rb_takeAspirinDosage_option2_QuestionnaireLungInfoPage9Activity:
                        takeAspirinDosage = "2";
                        break;
                    case R.id.rb_takeAspirinDosage_option3_QuestionnaireLungInfoPage9Activity:
                        takeAspirinDosage = "3";
                        break;
                    case R.id.rb_takeAspirinDosage_option4_QuestionnaireLungInfoPage9Activity:
                        takeAspirinDosage = "4";
                        break;
                }
            }
        });
        // Same wiring for the four dosage buttons, so choosing a dosage can complete the page.
        findViewById(R.id.rb_takeAspirinDosage_option1_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option2_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option3_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option4_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);

        mRgtakeAspirinTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeAspirinTime_option1_QuestionnaireLungInfoPage9Activity:
                        takeAspirinTime = "1";
                        break;
                    case R.id.rb_takeAspirinTime_option2_QuestionnaireLungInfoPage9Activity:
                        takeAspirinTime = "2";
                        break;
                    case R.id.rb_takeAspirinTime_option3_QuestionnaireLungInfoPage9Activity:
                        takeAspirinTime = "3";
                        break;
                    case R.id.rb_takeAspirinTime_option4_QuestionnaireLungInfoPage9Activity:
                        takeAspirinTime = "4";
                        break;
                    case R.id.rb_takeAspirinTime_option5_QuestionnaireLungInfoPage9Activity:
                        takeAspirinTime = "5";
                        break;
                }
            }
        });
        // Same wiring for the five time buttons.
        findViewById(R.id.rb_takeAspirinTime_option1_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option2_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option3_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option4_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option5_QuestionnaireLungInfoPage9Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Proceeds only when all three questions are answered; otherwise the click just records
        // the choice. For example, with only two codes set, the click that sets the third is the
        // one that saves and opens the next page, and each further answer click repeats both
        // steps.
        if (!TextUtils.isEmpty(isTakeAspirin) && !TextUtils.isEmpty(takeAspirinDosage) && !TextUtils.isEmpty(takeAspirinTime)) {
            //保存数据
            lungScreening.setIsTakeAspirin(isTakeAspirin);
            lungScreening.setTakeAspirinDosage(takeAspirinDosage);
            lungScreening.setTakeAspirinTime(takeAspirinTime);
            // Writes the three codes into the record read in initData.
            lungScreening.save();

            //跳转下一页
            Intent intent1 = new Intent(this, QuestionnaireLungInfoPage10Activity.class);
            // Forwards the questionnaireId held by the record, so the following page reads the
            // same row; this page remains in the back stack.
            intent1.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent1);
        }
    }

    /**
     * Closes the page; selections not yet saved through onClick are discarded.
     */
    public void onBack(View view) {
        finish();
    }
}
