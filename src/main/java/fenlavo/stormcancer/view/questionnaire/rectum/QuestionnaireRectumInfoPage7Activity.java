/*
 * Shows the seventh page of the rectal screening questionnaire, three single-choice groups about
 * aspirin use, for the RectumScreening row whose questionnaireId arrives in the launching intent.
 * onCreate binds the groups, loads that row and pre-checks any stored answers, then wires
 * listeners: each group's checked-change listener turns the chosen button into a code string held
 * in a field, and every option button also sends its click to onClick. Once all three codes are
 * non-empty, onClick copies them into the row, saves it and opens page eight with the same
 * questionnaireId. While alive, the activity is also registered with the shared
 * QuestionnaireRectumReceiver for the page-sixteen submit broadcast.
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
 * 直肠癌筛查问卷第七页  阿司匹林服用情况
 * 类名：QuestionnaireRectumInfoPage7Activity
 */

public class QuestionnaireRectumInfoPage7Activity extends BaseActivity implements View.OnClickListener {
    private RadioGroup mRgisTakeAspirin;
    private RadioGroup mRgtakeAspirinDosage;
    private RadioGroup mRgtakeAspirinTime;

    private int questionnaireId;//获取登记表id
    private RectumScreening rectumScreening;//数据库实体类
    /**
     * Answer codes start empty so onClick cannot advance before a value is loaded or chosen;
     * TextUtils.isEmpty counts both null and "" as unanswered, so a null read from the row behaves
     * the same.
     */
    private String isTakeAspirin = "";//是否服用阿司匹林
    private String takeAspirinDosage = "";//阿司匹林服用剂量

    private String takeAspirinTime = "";//服用阿司匹林时间

    private QuestionnaireRectumReceiver questionnaireRectumReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page7);
        // initView must run before initData, which calls check() on the groups it binds;
        // initLister runs last so those restoring check() calls do not reach the listeners, the
        // fields already holding the stored codes.
        initView();
        initData();
        initLister();

        //注册广播接收者
        IntentFilter filter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // getInstance hands back a shared receiver object; page eight obtains and registers the
        // same one, and this activity is added to it before registration.
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registerReceiver call in onCreate, so each instance of
        // this page stops receiving the submit broadcast once destroyed.
        super.onDestroy();
        //解注册广播接收者
        unregisterReceiver(questionnaireRectumReceiver);
    }


    /**
     * 初始化view
     */
    private void initView() {
        mRgisTakeAspirin = (RadioGroup) findViewById(R.id.rg_isTakeAspirin_QuestionnaireRectumInfoPage7Activity);
        mRgtakeAspirinDosage = (RadioGroup) findViewById(R.id.rg_takeAspirinDosage_QuestionnaireRectumInfoPage7Activity);
        mRgtakeAspirinTime = (RadioGroup) findViewById(R.id.rg_takeAspirinTime_QuestionnaireRectumInfoPage7Activity);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing extra yields -1, and the query then looks for a row with that id;
        // executeSingle returns the first matching row.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        rectumScreening = new Select()
                .from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();

        // Codes read from the row become the page's current answers, so returning to this page
        // keeps earlier choices and, when all three were stored, a click on any option saves at
        // once.
        isTakeAspirin = rectumScreening.getIsTakeAspirin();
        takeAspirinDosage = rectumScreening.getTakeAspirinDosage();
        takeAspirinTime = rectumScreening.getTakeAspirinTime();

        // Stored codes map to buttons by number, e.g. isTakeAspirin "2" checks option 2; a code
        // outside the listed cases leaves the group unchecked while the field still holds it.
        if (!TextUtils.isEmpty(isTakeAspirin)) {
            switch (isTakeAspirin) {
                case "1":
                    mRgisTakeAspirin.check(R.id.rb_isTakeAspirin_option1_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "2":
                    mRgisTakeAspirin.check(R.id.rb_isTakeAspirin_option2_QuestionnaireRectumInfoPage7Activity);
                    break;
            }
        }

        // Dosage codes run from "1" to "4", one per option button.
        if (!TextUtils.isEmpty(takeAspirinDosage)) {
            switch (takeAspirinDosage) {
                case "1":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option1_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "2":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option2_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "3":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option3_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "4":
                    mRgtakeAspirinDosage.check(R.id.rb_takeAspirinDosage_option4_QuestionnaireRectumInfoPage7Activity);
                    break;
            }
        }

        // Time codes run from "1" to "5", one per option button.
        if (!TextUtils.isEmpty(takeAspirinTime)) {
            switch (takeAspirinTime) {
                case "1":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option1_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "2":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option2_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "3":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option3_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "4":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option4_QuestionnaireRectumInfoPage7Activity);
                    break;
                case "5":
                    mRgtakeAspirinTime.check(R.id.rb_takeAspirinTime_option5_QuestionnaireRectumInfoPage7Activity);
                    break;
            }
        }


    }

    /**
     * 初始化监听器
     */
    private void initLister() {
        // Each checked-change listener is the reverse of the matching restore switch in initData,
        // turning the checked button id back into its code; an id not listed, such as -1 when a
        // group is cleared, leaves the field unchanged.
        mRgisTakeAspirin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_isTakeAspirin_option1_QuestionnaireRectumInfoPage7Activity:
                        isTakeAspirin = "1";
                        break;
                    case R.id.rb_isTakeAspirin_option2_QuestionnaireRectumInfoPage7Activity:
                        isTakeAspirin = "2";
                        break;
                }
            }
        });
        // Click listeners sit on the buttons themselves; CompoundButton.performClick toggles the
        // check before dispatching the click, so the code field is already updated when onClick
        // runs.
        findViewById(R.id.rb_isTakeAspirin_option1_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_isTakeAspirin_option2_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);

        mRgtakeAspirinDosage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeAspirinDosage_option1_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinDosage = "1";
                        break;
                    case R.id.rb_takeAspirinDosage_option2_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinDosage = "2";
                        break;
                    case R.id.rb_takeAspirinDosage_option3_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinDosage = "3";
                        break;
                    case R.id.rb_takeAspirinDosage_option4_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinDosage = "4";
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeAspirinDosage_option1_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option2_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option3_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinDosage_option4_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);


        mRgtakeAspirinTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeAspirinTime_option1_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinTime = "1";
                        break;
                    case R.id.rb_takeAspirinTime_option2_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinTime = "2";
                        break;
                    case R.id.rb_takeAspirinTime_option3_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinTime = "3";
                        break;
                    case R.id.rb_takeAspirinTime_option4_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinTime = "4";
                        break;
                    case R.id.rb_takeAspirinTime_option5_QuestionnaireRectumInfoPage7Activity:
                        takeAspirinTime = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeAspirinTime_option1_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option2_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option3_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option4_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeAspirinTime_option5_QuestionnaireRectumInfoPage7Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Acts as the page's next step: with isTakeAspirin "1" and dosage "2" but no time chosen,
        // clicks only record answers; the click that supplies the last answer saves and navigates,
        // and any later click does both again.
        if (!TextUtils.isEmpty(isTakeAspirin) && !TextUtils.isEmpty(takeAspirinDosage) && !TextUtils.isEmpty(takeAspirinTime)) {
            rectumScreening.setIsTakeAspirin(isTakeAspirin);
            rectumScreening.setTakeAspirinDosage(takeAspirinDosage);
            rectumScreening.setTakeAspirinTime(takeAspirinTime);
            // save() writes the changed row back through ActiveAndroid before the next page
            // starts, so page eight loads the updated record.
            rectumScreening.save();
            Intent intent = new Intent(this, QuestionnaireRectumInfoPage8Activity.class);
            // The id is taken from the row rather than the field; both name the same questionnaire
            // since the row was selected by that id.
            intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * 返回上一页
     */
    public void onBack(View view) {
        // Only closes this page; choices made here since the last save are dropped, because the
        // row is written only in onClick.
        finish();
    }
}
