/*
 * Shows the fifth page of the rectal screening questionnaire, with three single-choice groups
 * whose answers are stored as the string codes "1" to "8", "1" to "6" and "1" to "3". onCreate
 * wires the page in a fixed order: initView finds the groups, initData loads the RectumScreening
 * row named by the questionnaireId extra and pre-checks its stored answers, and initLister
 * attaches the listeners. Each group's change listener copies the checked option's code into a
 * field. Every radio button also reports clicks to onClick, which writes the three fields onto the
 * same row, saves it and opens page 6 once none of them is empty. For as long as the page exists
 * it is handed to the submit receiver, which is registered for its action.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.receiver.QuestionnaireRectumReceiver;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 类作用描述 : 直肠肿瘤问卷第5页
 */

public class QuestionnaireRectumInfoPage5Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Radio groups for the three questions; initView must fill them before initData calls check on
     * them.
     */
    private RadioGroup mRgcategory;
    private RadioGroup mRgfamilyRelation;
    private RadioGroup mRgpatientNumber;
    /**
     * Answer codes for each group, kept as strings; empty or null means unanswered, and onClick
     * needs all three to be non-empty.
     */
    private String     category  = "";
    private String     otherCategory = "";
    private String     familyRelation = "";
    private String     patientNumber  = "";

    private QuestionnaireRectumReceiver questionnaireRectumReceiver;

    /**
     * Row loaded in initData and written back in onClick; only this page's three columns are set
     * on it before each save.
     */
    private RectumScreening rectumScreening;
    /**
     * Taken from the intent extra, and -1 when the extra is missing.
     */
    private int questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page5);

        // Order matters: the views must exist before initData checks buttons. Listeners are
        // attached afterwards, so restored answers reach the fields straight from the record and
        // not through the listeners.
        initView();
        initData();
        initLister();

        //动态注册广播提交信息
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; without this the registration would
        // outlive the destroyed activity.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    private void initView() {
        mRgcategory = (RadioGroup) findViewById(R.id.rg_category_QuestionnaireRectumInfoPage5Activity);
        mRgfamilyRelation = (RadioGroup) findViewById(R.id.rg_familyRelation_QuestionnaireRectumInfoPage5Activity);
        mRgpatientNumber = (RadioGroup) findViewById(R.id.rg_patientNumber_QuestionnaireRectumInfoPage5Activity);
    }

    private void initData(){
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);

        // executeSingle returns the first matching row. A record for this questionnaireId must
        // already exist, because its getters are called right below.
        rectumScreening = new Select().from(RectumScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        category = rectumScreening.getCategory();
        familyRelation = rectumScreening.getFamilyRelation();
        patientNumber = rectumScreening.getPatientNumber();

        // TextUtils.isEmpty also covers a null getter result, which would otherwise make the
        // string switch throw. Example: a stored category "3" checks option 3, while an unknown
        // code such as "9" checks nothing but stays in the field.
        if(!TextUtils.isEmpty(category)) {
            switch (category) {
                case "1":
                    mRgcategory.check(R.id.rb_category_option1_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "2":
                    mRgcategory.check(R.id.rb_category_option2_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "3":
                    mRgcategory.check(R.id.rb_category_option3_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "4":
                    mRgcategory.check(R.id.rb_category_option4_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "5":
                    mRgcategory.check(R.id.rb_category_option5_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "6":
                    mRgcategory.check(R.id.rb_category_option6_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "7":
                    mRgcategory.check(R.id.rb_category_option7_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "8":
                    mRgcategory.check(R.id.rb_category_option8_QuestionnaireRectumInfoPage5Activity);
                    break;
                default:
                    break;
            }
        }

        // Same restore for the family relation, codes "1" to "6".
        if(!TextUtils.isEmpty(familyRelation)) {
            switch (familyRelation) {
                case "1":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option1_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "2":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option2_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "3":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option3_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "4":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option4_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "5":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option5_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "6":
                    mRgfamilyRelation.check(R.id.rb_familyRelation_option6_QuestionnaireRectumInfoPage5Activity);
                    break;
                default:
                    break;
            }
        }

        // Same restore for the patient number, codes "1" to "3".
        if(!TextUtils.isEmpty(patientNumber)) {
            switch (patientNumber) {
                case "1":
                    mRgpatientNumber.check(R.id.rb_patientNumber_option1_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "2":
                    mRgpatientNumber.check(R.id.rb_patientNumber_option2_QuestionnaireRectumInfoPage5Activity);
                    break;
                case "3":
                    mRgpatientNumber.check(R.id.rb_patientNumber_option3_QuestionnaireRectumInfoPage5Activity);
                    break;
                default:
                    break;
            }
        }
    }

    private void initLister()
    {
        // Inverse of the restore switch in initData: checking option 5 stores "5". Ids that are
        // not listed leave the field unchanged.
        mRgcategory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_category_option1_QuestionnaireRectumInfoPage5Activity:
                        category = "1";
                        break;
                    case R.id.rb_category_option2_QuestionnaireRectumInfoPage5Activity:
                        category = "2";
                        break;
                    case R.id.rb_category_option3_QuestionnaireRectumInfoPage5Activity:
                        category = "3";
                        break;
                    case R.id.rb_category_option4_QuestionnaireRectumInfoPage5Activity:
                        category = "4";
                        break;
                    case R.id.rb_category_option5_QuestionnaireRectumInfoPage5Activity:
                        category = "5";
                        break;
                    case R.id.rb_category_option6_QuestionnaireRectumInfoPage5Activity:
                        category = "6";
                        break;
                    case R.id.rb_category_option7_QuestionnaireRectumInfoPage5Activity:
                        category = "7";
                        break;
                    case R.id.rb_category_option8_QuestionnaireRectumInfoPage5Activity:
                        category = "8";
                        break;
                    default:
                        break;
                }
            }
        });
        // Every option also reports clicks to onClick. A radio button toggles its checked state
        // before it calls its click listener, so the change listener above has already updated the
        // field when onClick reads it.
        findViewById(R.id.rb_category_option1_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option2_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option3_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option4_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option5_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option6_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option7_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_category_option8_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);

        // Same mapping for the family relation, options 1 to 6.
        mRgfamilyRelation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_familyRelation_option1_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "1";
                        break;
                    case R.id.rb_familyRelation_option2_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "2";
                        break;
                    case R.id.rb_familyRelation_option3_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "3";
                        break;
                    case R.id.rb_familyRelation_option4_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "4";
                        break;
                    case R.id.rb_familyRelation_option5_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "5";
                        break;
                    case R.id.rb_familyRelation_option6_QuestionnaireRectumInfoPage5Activity:
                        familyRelation = "6";
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.rb_familyRelation_option1_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_familyRelation_option2_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_familyRelation_option3_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_familyRelation_option4_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_familyRelation_option5_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_familyRelation_option6_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);

        // Same mapping for the patient number, options 1 to 3.
        mRgpatientNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_patientNumber_option1_QuestionnaireRectumInfoPage5Activity:
                        patientNumber = "1";
                        break;
                    case R.id.rb_patientNumber_option2_QuestionnaireRectumInfoPage5Activity:
                        patientNumber = "2";
                        break;
                    case R.id.rb_patientNumber_option3_QuestionnaireRectumInfoPage5Activity:
                        patientNumber = "3";
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.rb_patientNumber_option1_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_patientNumber_option2_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
        findViewById(R.id.rb_patientNumber_option3_QuestionnaireRectumInfoPage5Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs on a click of any option in any group, but proceeds only when all three answers are
        // present. Example: with category "2" and family relation "4" set but patient number
        // empty, the click does nothing.
        if(!TextUtils.isEmpty(category) && !TextUtils.isEmpty(familyRelation) && !TextUtils.isEmpty(patientNumber)) {
            rectumScreening.setCategory(category);
            rectumScreening.setFamilyRelation(familyRelation);
            rectumScreening.setPatientNumber(patientNumber);
            // The answers are stored on the loaded row before page 6 opens; the row's other
            // columns are left as they were loaded.
            rectumScreening.save();

            // Passes the row's own questionnaireId so page 6 queries the same record. Each
            // qualifying click starts another page 6, while this page stays below it in the stack.
            Intent intent = new Intent(QuestionnaireRectumInfoPage5Activity.this, QuestionnaireRectumInfoPage6Activity.class);
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }


    /**
     * @param view 页面左侧,返回按钮=> 返回上一个页面
     */
    public void onBack(View view)
    {
        // Closes this page and returns to the previous one in the stack; nothing is saved here,
        // only in onClick.
        finish();
    }
}
