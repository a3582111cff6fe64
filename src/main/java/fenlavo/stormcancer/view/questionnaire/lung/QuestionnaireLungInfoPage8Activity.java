/*
 * Shows one questionnaire page of three radio-button questions. It restores earlier answers from
 * the stored lung screening record and, once all three are answered, writes them back and opens
 * the next page. onCreate loads the layout, binds the groups, fills the answer fields from the
 * record matching the questionnaireId extra, then attaches listeners. Each group's check listener
 * turns the selected button into a short numeric string code kept in a field. Every answer button
 * also sends clicks to onClick, which saves and moves on only when all three codes are non-empty.
 * Between onCreate and onDestroy the page is also registered with a shared broadcast receiver.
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
 * The activity is itself the click listener: the same instance is passed to every
 * setOnClickListener call in initLister.
 */
public class QuestionnaireLungInfoPage8Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The groups for the three questions are looked up in initView and used by both initData and
     * initLister, so initView has to run before either.
     */
    private RadioGroup mRgisTakeTow;
    private RadioGroup mRgtakeTowDosage;
    private RadioGroup mRgtakeTowTime;
    /**
     * These hold the answer codes for the three groups and stay empty until chosen; initData may
     * replace them with stored values, including null, which TextUtils.isEmpty treats the same as
     * empty.
     */
    private String isTakeTow = "";
    private String takeTowDosage = "";
    private String takeTowTime = "";

    /**
     * Taken from the launching intent; -1 when the extra is missing.
     */
    private int questionnaireId;

    /**
     * The record is loaded once in initData and reused by onClick, which writes the answers into
     * it and saves it.
     */
    private LungScreening lungScreening;

    /**
     * Shared instance from QuestionnaireLungReceiver.getInstance(), registered in onCreate and
     * unregistered in onDestroy.
     */
    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page8);
        // The layout must be set before initView looks up the groups, and initData checks buttons,
        // so it needs the views bound first. Listeners are attached last, so the checks made while
        // restoring do not pass through them; the fields already hold the stored codes at that
        // point.
        initView();
        initData();
        initLister();

        // Every page of this kind joins the same singleton receiver and adds itself to it,
        // listening for this single action string.
        IntentFilter intentFilter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {
        mRgisTakeTow = (RadioGroup) findViewById(R.id.rg_isTakeTow_QuestionnaireLungInfoPage8Activity);
        mRgtakeTowDosage = (RadioGroup) findViewById(R.id.rg_takeTowDosage_QuestionnaireLungInfoPage8Activity);
        mRgtakeTowTime = (RadioGroup) findViewById(R.id.rg_takeTowTime_QuestionnaireLungInfoPage8Activity);
    }

    private void initData() {
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // Selects the single LungScreening row whose questionnaireId column equals the extra; the
        // stored answers below are read from it.
        lungScreening = new Select().from(LungScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();

        // Each stored code picks a button to check. For example, a stored takeTowDosage of "3"
        // checks the third dosage option. A value outside the listed cases checks nothing but
        // still remains in the field.
        isTakeTow = lungScreening.getIsTakeTow();
        takeTowDosage = lungScreening.getTakeTowDosage();
        takeTowTime = lungScreening.getTakeTowTime();
        if (!TextUtils.isEmpty(isTakeTow)) {
            switch (isTakeTow) {
                case "1":
                    mRgisTakeTow.check(R.id.rb_isTakeTow_option1_QuestionnaireLungInfoPage8Activity);
                    break;
                case "2":
                    mRgisTakeTow.check(R.id.rb_isTakeTow_option2_QuestionnaireLungInfoPage8Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(takeTowDosage)) {
            switch (takeTowDosage) {
                case "1":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option1_QuestionnaireLungInfoPage8Activity);
                    break;
                case "2":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option2_QuestionnaireLungInfoPage8Activity);
                    break;
                case "3":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option3_QuestionnaireLungInfoPage8Activity);
                    break;
                case "4":
                    mRgtakeTowDosage.check(R.id.rb_takeTowDosage_option4_QuestionnaireLungInfoPage8Activity);
                    break;
            }
        }
        if (!TextUtils.isEmpty(takeTowTime)) {
            switch (takeTowTime) {
                case "1":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option1_QuestionnaireLungInfoPage8Activity);
                    break;
                case "2":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option2_QuestionnaireLungInfoPage8Activity);
                    break;
                case "3":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option3_QuestionnaireLungInfoPage8Activity);
                    break;
                case "4":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option4_QuestionnaireLungInfoPage8Activity);
                    break;
                case "5":
                    mRgtakeTowTime.check(R.id.rb_takeTowTime_option5_QuestionnaireLungInfoPage8Activity);
                    break;
            }
        }
    }

    private void initLister() {
        // Maps a checked button id back to the code that initData maps forward, so a saved "2"
        // reloads as the same button.
        mRgisTakeTow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_isTakeTow_option1_QuestionnaireLungInfoPage8Activity:
                        isTakeTow = "1";
                        break;
                    case R.id.rb_isTakeTow_option2_QuestionnaireLungInfoPage8Activity:
                        isTakeTow = "2";
                        break;
                }
            }
        });
        // Each answer button also reports clicks to onClick. A RadioButton changes its checked
        // state before its click listener runs, so the group listener has already stored the new
        // code by the time onClick reads it.
        findViewById(R.id.rb_isTakeTow_option1_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_isTakeTow_option2_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);

        mRgtakeTowDosage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeTowDosage_option1_QuestionnaireLungInfoPage8Activity:
                        takeTowDosage = "1";
                        break;
                    case R.id.rb_takeTowDosage_option2_QuestionnaireLungInfoPage8Activity:
                        takeTowDosage = "2";
                        break;
                    case R.id.rb_takeTowDosage_option3_QuestionnaireLungInfoPage8Activity:
                        takeTowDosage = "3";
                        break;
                    case R.id.rb_takeTowDosage_option4_QuestionnaireLungInfoPage8Activity:
                        takeTowDosage = "4";
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeTowDosage_option1_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option2_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option3_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowDosage_option4_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);

        mRgtakeTowTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_takeTowTime_option1_QuestionnaireLungInfoPage8Activity:
                        takeTowTime = "1";
                        break;
                    case R.id.rb_takeTowTime_option2_QuestionnaireLungInfoPage8Activity:
                        takeTowTime = "2";
                        break;
                    case R.id.rb_takeTowTime_option3_QuestionnaireLungInfoPage8Activity:
                        takeTowTime = "3";
                        break;
                    case R.id.rb_takeTowTime_option4_QuestionnaireLungInfoPage8Activity:
                        takeTowTime = "4";
                        break;
                    case R.id.rb_takeTowTime_option5_QuestionnaireLungInfoPage8Activity:
                        takeTowTime = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_takeTowTime_option1_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option2_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option3_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option4_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
        findViewById(R.id.rb_takeTowTime_option5_QuestionnaireLungInfoPage8Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing is saved or opened until all three questions have a code. For example, after
        // picking dosage and time, the click that answers the first question is the one that saves
        // and advances. Any later click on an answer while all three are set saves again and opens
        // another next page.
        if (!TextUtils.isEmpty(isTakeTow) && !TextUtils.isEmpty(takeTowDosage) && !TextUtils.isEmpty(takeTowTime)) {
            //保存数据
            lungScreening.setIsTakeTow(isTakeTow);
            lungScreening.setTakeTowDosage(takeTowDosage);
            lungScreening.setTakeTowTime(takeTowTime);
            // Persists the three codes on the record loaded in initData.
            lungScreening.save();

            //跳转下一页
            Intent intent1 = new Intent(this, QuestionnaireLungInfoPage9Activity.class);
            // Passes on the id stored in the record, so the next page queries the same row; this
            // page is not finished and stays beneath it.
            intent1.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent1);
        }
    }

    /**
     * Closes this page without saving; answers are written only by onClick.
     */
    public void onBack(View view) {
        finish();
    }
}
