/*
 * Fifth page of a lung screening questionnaire, covering six single-choice questions about
 * tuberculosis cases and lung nodules. The LungScreening row for the questionnaireId passed in the
 * intent is loaded once. Each answer's stored code ("1", "2", ...) is copied into a string field
 * and used to pre-check the matching radio button. User taps then overwrite those fields through
 * per-group listeners, and the Next button writes all six fields back to the row, saves it and
 * opens page 6 with the same id. The activity also adds itself to a shared
 * QuestionnaireLungReceiver singleton and registers that receiver for one broadcast action for as
 * long as the page exists.
 */
package fenlavo.stormcancer.view.questionnaire.lung;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.LungScreening;
import fenlavo.stormcancer.receiver.QuestionnaireLungReceiver;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * Control flows from onCreate through initView, initData and initLister, in that order. initData
 * needs the views, and the listeners are attached only after restoring, so the check() calls made
 * while restoring do not run them. The fields already hold the loaded values anyway.
 */
public class QuestionnaireLungInfoPage5Activity extends BaseActivity {

    /**
     * The same singleton instance is used by this page. It is registered in onCreate and must be
     * unregistered in onDestroy, once per registration.
     */
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Holds -1 when the launching intent carried no "questionnaireId" extra; the lookup in
     * initData then matches on -1.
     */
    private int questionnaireId;

    /**
     * Views are looked up once in initView; the ids all belong to this page's layout.
     */
    private Button mBtnNext;
    private RadioGroup mRgpulmonaryTuberculosisCases;
    private RadioGroup mRgnoduleNumber;
    private RadioGroup mRgnoduleSize;
    private RadioGroup mRgdiscoveryTime;
    private RadioGroup mRgnoduleGrowth;
    private RadioGroup mRgsimultaneousPhenomenon;

    /**
     * Answer codes for the six questions, one field per radio group. Each starts as the stored
     * value, which may be null or empty, and changes only when a known option is checked. next()
     * saves whatever the field holds at that moment.
     */
    private String pulmonaryTuberculosisCases;
    private String noduleNumber;
    private String noduleSize;
    private String discoveryTime;
    private String noduleGrowth;
    private String simultaneousPhenomenon;
    /**
     * The row loaded in initData; next() mutates and saves this same object, so it updates that
     * row rather than inserting another.
     */
    private LungScreening lungScreening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page5);

        initView();
        initData();
        initLister();

        // Only broadcasts whose action equals this exact string reach the receiver through this
        // registration.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        // The activity is handed to the singleton before registration; what the receiver does with
        // it is decided inside QuestionnaireLungReceiver.
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registerReceiver call in onCreate; skipping it leaves
        // the receiver registered after the activity is gone, which Android reports as a leaked
        // receiver.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mBtnNext = findViewById(R.id.btn_next_QuestionnaireLungInfoPage5Activity);
        mRgpulmonaryTuberculosisCases = findViewById(R.id.rg_pulmonaryTuberculosisCases_QuestionnaireLungInfoPage5Activity);
        mRgnoduleNumber = findViewById(R.id.rg_noduleNumber_QuestionnaireLungInfoPage5Activity);
        mRgnoduleSize = findViewById(R.id.rg_noduleSize_QuestionnaireLungInfoPage5Activity);
        mRgdiscoveryTime = findViewById(R.id.rg_discoveryTime_QuestionnaireLungInfoPage5Activity);
        mRgnoduleGrowth = findViewById(R.id.rg_noduleGrowth_QuestionnaireLungInfoPage5Activity);
        mRgsimultaneousPhenomenon = findViewById(R.id.rg_simultaneousPhenomenon_QuestionnaireLungInfoPage5Activity);
    }

    private void initData() {
        // The id is read from the intent on every creation, so a recreated page reloads from the
        // database rather than keeping unsaved selections.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // executeSingle returns the first matching row or null. A LungScreening row for this
        // questionnaireId must already exist, because the getters below are called on the result
        // without a null check.
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        pulmonaryTuberculosisCases = lungScreening.getPulmonaryTuberculosisCases();
        noduleNumber = lungScreening.getNoduleNumber();
        noduleSize = lungScreening.getNoduleSize();
        discoveryTime = lungScreening.getDiscoveryTime();
        noduleGrowth = lungScreening.getNoduleGrowth();
        simultaneousPhenomenon = lungScreening.getSimultaneousPhenomenon();
        // TextUtils.isEmpty is true for both null and "", so an unanswered question leaves its
        // group unchecked. A code with no matching case, for example "9", also leaves the group
        // unchecked, but the field keeps "9" and next() writes it back unchanged unless the user
        // picks an option.
        if (!TextUtils.isEmpty(pulmonaryTuberculosisCases)) {

            // This mapping from code to radio button must stay in step with the reverse mapping in
            // the group's listener in initLister. For example, "3" checks option3 here, and
            // checking option3 there sets the field back to "3".
            switch (pulmonaryTuberculosisCases) {
                case "1":
                    mRgpulmonaryTuberculosisCases.check(R.id.rb_pulmonaryTuberculosisCases_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgpulmonaryTuberculosisCases.check(R.id.rb_pulmonaryTuberculosisCases_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgpulmonaryTuberculosisCases.check(R.id.rb_pulmonaryTuberculosisCases_option3_QuestionnaireLungInfoPage5Activity);
                    break;
                case "4":
                    mRgpulmonaryTuberculosisCases.check(R.id.rb_pulmonaryTuberculosisCases_option4_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(noduleNumber)) {

            // The nodule count question has three options, codes "1" to "3".
            switch (noduleNumber) {
                case "1":
                    mRgnoduleNumber.check(R.id.rb_noduleNumber_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgnoduleNumber.check(R.id.rb_noduleNumber_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgnoduleNumber.check(R.id.rb_noduleNumber_option3_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(noduleSize)) {

            // The nodule size question has four options, codes "1" to "4".
            switch (noduleSize) {
                case "1":
                    mRgnoduleSize.check(R.id.rb_noduleSize_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgnoduleSize.check(R.id.rb_noduleSize_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgnoduleSize.check(R.id.rb_noduleSize_option3_QuestionnaireLungInfoPage5Activity);
                    break;
                case "4":
                    mRgnoduleSize.check(R.id.rb_noduleSize_option4_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(discoveryTime)) {

            // The discovery time question has the most options, eight, with codes "1" to "8"
            // mapped in order to option1 through option8.
            switch (discoveryTime) {
                case "1":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option3_QuestionnaireLungInfoPage5Activity);
                    break;
                case "4":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option4_QuestionnaireLungInfoPage5Activity);
                    break;
                case "5":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option5_QuestionnaireLungInfoPage5Activity);
                    break;
                case "6":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option6_QuestionnaireLungInfoPage5Activity);
                    break;
                case "7":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option7_QuestionnaireLungInfoPage5Activity);
                    break;
                case "8":
                    mRgdiscoveryTime.check(R.id.rb_discoveryTime_option8_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }

        if (!TextUtils.isEmpty(noduleGrowth)) {

            // The nodule growth question has three options, codes "1" to "3".
            switch (noduleGrowth) {
                case "1":
                    mRgnoduleGrowth.check(R.id.rb_noduleGrowth_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgnoduleGrowth.check(R.id.rb_noduleGrowth_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgnoduleGrowth.check(R.id.rb_noduleGrowth_option3_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(simultaneousPhenomenon)) {

            // The simultaneous phenomenon question has five options, codes "1" to "5".
            switch (simultaneousPhenomenon) {
                case "1":
                    mRgsimultaneousPhenomenon.check(R.id.rb_simultaneousPhenomenon_option1_QuestionnaireLungInfoPage5Activity);
                    break;
                case "2":
                    mRgsimultaneousPhenomenon.check(R.id.rb_simultaneousPhenomenon_option2_QuestionnaireLungInfoPage5Activity);
                    break;
                case "3":
                    mRgsimultaneousPhenomenon.check(R.id.rb_simultaneousPhenomenon_option3_QuestionnaireLungInfoPage5Activity);
                    break;
                case "4":
                    mRgsimultaneousPhenomenon.check(R.id.rb_simultaneousPhenomenon_option4_QuestionnaireLungInfoPage5Activity);
                    break;
                case "5":
                    mRgsimultaneousPhenomenon.check(R.id.rb_simultaneousPhenomenon_option5_QuestionnaireLungInfoPage5Activity);
                    break;
            }
        }
    }

    private void initLister() {
        // Tapping Next is the only path on this page that saves the answers or moves forward.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Each listener below converts the checked button id back into its answer code and stores
        // it in the field, which is later read by next().
        mRgpulmonaryTuberculosisCases.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup passes -1 when its selection is cleared. No case matches -1, so the
                // field keeps its previous code instead of becoming empty.
                switch (checkedId) {
                    case R.id.rb_pulmonaryTuberculosisCases_option1_QuestionnaireLungInfoPage5Activity:
                        pulmonaryTuberculosisCases = "1";
                        break;
                    case R.id.rb_pulmonaryTuberculosisCases_option2_QuestionnaireLungInfoPage5Activity:
                        pulmonaryTuberculosisCases = "2";
                        break;
                    case R.id.rb_pulmonaryTuberculosisCases_option3_QuestionnaireLungInfoPage5Activity:
                        pulmonaryTuberculosisCases = "3";
                        break;
                    case R.id.rb_pulmonaryTuberculosisCases_option4_QuestionnaireLungInfoPage5Activity:
                        pulmonaryTuberculosisCases = "4";
                        break;
                }

            }
        });
        mRgnoduleNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same id-to-code conversion for nodule count; the codes must match those restored
                // in initData.
                switch (checkedId) {
                    case R.id.rb_noduleNumber_option1_QuestionnaireLungInfoPage5Activity:
                        noduleNumber = "1";
                        break;
                    case R.id.rb_noduleNumber_option2_QuestionnaireLungInfoPage5Activity:
                        noduleNumber = "2";
                        break;
                    case R.id.rb_noduleNumber_option3_QuestionnaireLungInfoPage5Activity:
                        noduleNumber = "3";
                        break;
                }

            }
        });
        mRgnoduleSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion for nodule size, codes "1" to "4".
                switch (checkedId) {
                    case R.id.rb_noduleSize_option1_QuestionnaireLungInfoPage5Activity:
                        noduleSize = "1";
                        break;
                    case R.id.rb_noduleSize_option2_QuestionnaireLungInfoPage5Activity:
                        noduleSize = "2";
                        break;
                    case R.id.rb_noduleSize_option3_QuestionnaireLungInfoPage5Activity:
                        noduleSize = "3";
                        break;
                    case R.id.rb_noduleSize_option4_QuestionnaireLungInfoPage5Activity:
                        noduleSize = "4";
                        break;
                }

            }
        });
        mRgdiscoveryTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion for discovery time, covering all eight options.
                switch (checkedId) {
                    case R.id.rb_discoveryTime_option1_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "1";
                        break;
                    case R.id.rb_discoveryTime_option2_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "2";
                        break;
                    case R.id.rb_discoveryTime_option3_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "3";
                        break;
                    case R.id.rb_discoveryTime_option4_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "4";
                        break;
                    case R.id.rb_discoveryTime_option5_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "5";
                        break;
                    case R.id.rb_discoveryTime_option6_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "6";
                        break;
                    case R.id.rb_discoveryTime_option7_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "7";
                        break;
                    case R.id.rb_discoveryTime_option8_QuestionnaireLungInfoPage5Activity:
                        discoveryTime = "8";
                        break;
                }

            }
        });
        mRgnoduleGrowth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion for nodule growth, codes "1" to "3".
                switch (checkedId) {
                    case R.id.rb_noduleGrowth_option1_QuestionnaireLungInfoPage5Activity:
                        noduleGrowth = "1";
                        break;
                    case R.id.rb_noduleGrowth_option2_QuestionnaireLungInfoPage5Activity:
                        noduleGrowth = "2";
                        break;
                    case R.id.rb_noduleGrowth_option3_QuestionnaireLungInfoPage5Activity:
                        noduleGrowth = "3";
                        break;
                }

            }
        });
        mRgsimultaneousPhenomenon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same conversion for simultaneous phenomenon, codes "1" to "5".
                switch (checkedId) {
                    case R.id.rb_simultaneousPhenomenon_option1_QuestionnaireLungInfoPage5Activity:
                        simultaneousPhenomenon = "1";
                        break;
                    case R.id.rb_simultaneousPhenomenon_option2_QuestionnaireLungInfoPage5Activity:
                        simultaneousPhenomenon = "2";
                        break;
                    case R.id.rb_simultaneousPhenomenon_option3_QuestionnaireLungInfoPage5Activity:
                        simultaneousPhenomenon = "3";
                        break;
                    case R.id.rb_simultaneousPhenomenon_option4_QuestionnaireLungInfoPage5Activity:
                        simultaneousPhenomenon = "4";
                        break;
                    case R.id.rb_simultaneousPhenomenon_option5_QuestionnaireLungInfoPage5Activity:
                        simultaneousPhenomenon = "5";
                        break;
                }

            }
        });
    }

    /**
     * Copies every field into the row, including answers the user did not touch, so a field that
     * is still null or empty overwrites the stored value with that same null or empty value.
     */
    private void next() {
        lungScreening.setPulmonaryTuberculosisCases(pulmonaryTuberculosisCases);
        lungScreening.setNoduleNumber(noduleNumber);
        lungScreening.setNoduleSize(noduleSize);
        lungScreening.setDiscoveryTime(discoveryTime);
        lungScreening.setNoduleGrowth(noduleGrowth);
        lungScreening.setSimultaneousPhenomenon(simultaneousPhenomenon);
        // ActiveAndroid's save() writes the row to the database. Because the object came from a
        // query, the existing row is updated instead of a new one being inserted.
        lungScreening.save();
        Intent intent = new Intent(this, QuestionnaireLungInfoPage6Activity.class);
        // The id is taken from the saved row rather than from the questionnaireId field. Since the
        // row was found by that id, both hold the same value unless the lookup matched -1.
        intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
        // This page is not finished here, so going back from page 6 returns to it with the views
        // still showing the saved answers.
        startActivity(intent);
    }

    /**
     * Public with a single View parameter, the form that the android:onClick layout attribute
     * requires. Finishing here leaves without calling next(), so selections made since the last
     * Next are not saved.
     */
    public void onBack(View v){
        finish();
    }
}
