/*
 * Shows one page of a rectum screening questionnaire with five single-choice questions, and saves
 * the answers before moving on to the next page. onCreate loads the RectumScreening row for the
 * questionnaireId passed in the Intent, and initData checks the radio buttons that match the codes
 * already stored. From then on each RadioGroup's change listener keeps one string field in step
 * with its checked button. Every radio button also routes its click to onClick, which saves and
 * opens page 5 only once all five fields are non-empty. The activity also joins a shared
 * QuestionnaireRectumReceiver for one broadcast action while it is alive.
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
 * Acts as the click listener for every radio button on the page, so any tap on an option can
 * trigger the save-and-advance step in onClick.
 */
public class QuestionnaireRectumInfoPage4Activity extends BaseActivity implements View.OnClickListener {
    /**
     * One group per question, bound in initView. All later steps dereference them, so initView
     * must run before initData and initLister.
     */
    private RadioGroup mRgsmokingHistory, mRgsmokeYears, mRgquittingTime, mRgquittingHistory, mRgpastSmokeYears;
    /**
     * Holds the shared instance returned by QuestionnaireRectumReceiver.getInstance(), kept so
     * that onDestroy can unregister exactly the object that onCreate registered.
     */
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;
    private int questionnaireId;
    /**
     * Each answer is kept as its option number in string form, "1" up to at most "7". An empty
     * string means the question is unanswered, and onClick refuses to advance while any answer is
     * empty.
     */
    private String smokingHistory = "";
    private String smokeYears = "";
    private String quittingTime = "";
    private String quittingHistory = "";
    private String pastSmokeYears = "";
    /**
     * The row loaded in initData. onClick mutates this same object and saves it, so the row is
     * updated in place instead of a new record being created.
     */
    private RectumScreening rectumScreening;


    /**
     * Steps run in a set order: inflate the layout, bind the views, fill them from the database,
     * then attach listeners, and only then join the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page4);
        initView();
        // initData runs before initLister. The check() calls that restore saved answers therefore
        // fire no change listener, and because check() is not a click they cannot trigger onClick
        // and jump straight to page 5 when the page opens.
        initData();
        initLister();

        // The filter matches only this one action string, so the receiver gets nothing else
        // through this registration.
        IntentFilter filter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        // Hands this activity to the shared receiver instance, which keeps a reference to it. The
        // receiver's own handling of that reference happens outside this class.
        questionnaireRectumReceiver.addActivity(this);
        // Each registration here is paired with the unregisterReceiver call in onDestroy, which
        // uses the same instance.
        registerReceiver(questionnaireRectumReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the instance registered in onCreate, so the receiver no longer delivers
        // broadcasts to this activity after it is destroyed.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    /**
     * Casts each view found in the inflated layout to RadioGroup. It needs setContentView to have
     * run first, or findViewById finds nothing.
     */
    private void initView() {
        mRgsmokingHistory = (RadioGroup) findViewById(R.id.rg_smokingHistory_QuestionnaireRectumInfoPage4Activity);
        mRgsmokeYears = (RadioGroup) findViewById(R.id.rg_smokeYears_QuestionnaireRectumInfoPage4Activity);
        mRgquittingTime = (RadioGroup) findViewById(R.id.rg_quittingTime_QuestionnaireRectumInfoPage4Activity);
        mRgquittingHistory = (RadioGroup) findViewById(R.id.rg_quittingHistory_QuestionnaireRectumInfoPage4Activity);
        mRgpastSmokeYears = (RadioGroup) findViewById(R.id.rg_pastSmokeYears_QuestionnaireRectumInfoPage4Activity);
    }

    /**
     * Restores the page from storage. The five stored codes are copied into the answer fields, and
     * the matching radio button is checked in each group.
     */
    private void initData() {

        // If the caller passed no questionnaireId extra, the default -1 is used as the lookup key.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        // Uses an ActiveAndroid query that returns a single RectumScreening whose questionnaireId
        // column equals the id, with the id passed as a bound argument.
        rectumScreening = new Select().from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId).executeSingle();

        // The fields take the stored values directly. A previously answered question therefore
        // already counts as answered in onClick, even if the user doesn't touch it again.
        smokingHistory = rectumScreening.getSmokingHistory();
        smokeYears = rectumScreening.getSmokeYears();
        quittingTime = rectumScreening.getQuittingTime();
        quittingHistory = rectumScreening.getQuittingHistory();
        pastSmokeYears = rectumScreening.getPastSmokeYears();
        // TextUtils.isEmpty treats both null and "" as empty, so a question never answered leaves
        // its group unchecked. For example, a stored "3" here checks option 3.
        if (!TextUtils.isEmpty(smokingHistory)) {
            // The switch has no default case. A stored code outside "1" to "7" leaves the group
            // unchecked, but the field still holds that code, so onClick sees the question as
            // answered and saves it back unchanged.
            switch (smokingHistory) {
                case "1":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option1_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "2":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option2_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "3":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option3_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "4":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option4_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "5":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option5_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "6":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option6_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "7":
                    mRgsmokingHistory.check(R.id.rb_smokingHistory_option7_QuestionnaireRectumInfoPage4Activity);
                    break;
            }
        }
        // Same pattern for the second question, which has six options, so only "1" to "6" select a
        // button.
        if (!TextUtils.isEmpty(smokeYears)) {
            switch (smokeYears) {
                case "1":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option1_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "2":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option2_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "3":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option3_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "4":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option4_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "5":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option5_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "6":
                    mRgsmokeYears.check(R.id.rb_smokeYears_option6_QuestionnaireRectumInfoPage4Activity);
                    break;
            }
        }
        // The quitting-time question has five options. Codes "1" to "5" map to buttons, and any
        // other non-empty code leaves the group blank.
        if (!TextUtils.isEmpty(quittingTime)) {
            switch (quittingTime) {
                case "1":
                    mRgquittingTime.check(R.id.rb_quittingTime_option1_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "2":
                    mRgquittingTime.check(R.id.rb_quittingTime_option2_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "3":
                    mRgquittingTime.check(R.id.rb_quittingTime_option3_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "4":
                    mRgquittingTime.check(R.id.rb_quittingTime_option4_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "5":
                    mRgquittingTime.check(R.id.rb_quittingTime_option5_QuestionnaireRectumInfoPage4Activity);
                    break;
            }
        }
        // The quitting-history question has seven options, mapped the same way as the first
        // question.
        if (!TextUtils.isEmpty(quittingHistory)) {
            switch (quittingHistory) {
                case "1":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option1_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "2":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option2_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "3":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option3_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "4":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option4_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "5":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option5_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "6":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option6_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "7":
                    mRgquittingHistory.check(R.id.rb_quittingHistory_option7_QuestionnaireRectumInfoPage4Activity);
                    break;
            }
        }
        // The last question has six options. After this block, every group whose stored code was
        // known shows that answer.
        if (!TextUtils.isEmpty(pastSmokeYears)) {
            switch (pastSmokeYears) {
                case "1":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option1_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "2":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option2_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "3":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option3_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "4":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option4_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "5":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option5_QuestionnaireRectumInfoPage4Activity);
                    break;
                case "6":
                    mRgpastSmokeYears.check(R.id.rb_pastSmokeYears_option6_QuestionnaireRectumInfoPage4Activity);
                    break;
            }
        }
    }

    /**
     * Wires each group's change listener, which turns the checked button id back into its option
     * code, and sets this activity as the click listener on every button. The mapping is the
     * reverse of initData, so a code saved here reloads to the same button.
     */
    private void initLister() {
        // Fires when the checked button in the group changes. For example, checking option 5 sets
        // smokingHistory to "5". An id not listed leaves the field as it is.
        mRgsmokingHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_smokingHistory_option1_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "1";
                        break;
                    case R.id.rb_smokingHistory_option2_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "2";
                        break;
                    case R.id.rb_smokingHistory_option3_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "3";
                        break;
                    case R.id.rb_smokingHistory_option4_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "4";
                        break;
                    case R.id.rb_smokingHistory_option5_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "5";
                        break;
                    case R.id.rb_smokingHistory_option6_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "6";
                        break;
                    case R.id.rb_smokingHistory_option7_QuestionnaireRectumInfoPage4Activity:
                        smokingHistory = "7";
                        break;
                }
            }
        });
        // Clicking a radio button first checks it and so runs the group listener above. Only then
        // is onClick called, so the field already holds the new code when onClick reads it.
        findViewById(R.id.rb_smokingHistory_option1_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option2_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option3_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option4_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option5_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option6_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokingHistory_option7_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);

        // Maps the six buttons of the second question to the codes "1" to "6".
        mRgsmokeYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_smokeYears_option1_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "1";
                        break;
                    case R.id.rb_smokeYears_option2_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "2";
                        break;
                    case R.id.rb_smokeYears_option3_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "3";
                        break;
                    case R.id.rb_smokeYears_option4_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "4";
                        break;
                    case R.id.rb_smokeYears_option5_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "5";
                        break;
                    case R.id.rb_smokeYears_option6_QuestionnaireRectumInfoPage4Activity:
                        smokeYears = "6";
                        break;
                }
            }
        });
        // Tapping an option that is already checked changes nothing in the group, but still
        // reaches onClick. This lets the user advance from a page that is already fully answered.
        findViewById(R.id.rb_smokeYears_option1_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option2_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option3_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option4_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option5_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_smokeYears_option6_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);

        // Maps the five buttons of the quitting-time question to the codes "1" to "5".
        mRgquittingTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_quittingTime_option1_QuestionnaireRectumInfoPage4Activity:
                        quittingTime = "1";
                        break;
                    case R.id.rb_quittingTime_option2_QuestionnaireRectumInfoPage4Activity:
                        quittingTime = "2";
                        break;
                    case R.id.rb_quittingTime_option3_QuestionnaireRectumInfoPage4Activity:
                        quittingTime = "3";
                        break;
                    case R.id.rb_quittingTime_option4_QuestionnaireRectumInfoPage4Activity:
                        quittingTime = "4";
                        break;
                    case R.id.rb_quittingTime_option5_QuestionnaireRectumInfoPage4Activity:
                        quittingTime = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_quittingTime_option1_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option2_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option3_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option4_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingTime_option5_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);

        // Maps the seven buttons of the quitting-history question to the codes "1" to "7".
        mRgquittingHistory.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_quittingHistory_option1_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "1";
                        break;
                    case R.id.rb_quittingHistory_option2_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "2";
                        break;
                    case R.id.rb_quittingHistory_option3_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "3";
                        break;
                    case R.id.rb_quittingHistory_option4_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "4";
                        break;
                    case R.id.rb_quittingHistory_option5_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "5";
                        break;
                    case R.id.rb_quittingHistory_option6_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "6";
                        break;
                    case R.id.rb_quittingHistory_option7_QuestionnaireRectumInfoPage4Activity:
                        quittingHistory = "7";
                        break;
                }
            }
        });
        findViewById(R.id.rb_quittingHistory_option1_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option2_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option3_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option4_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option5_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option6_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_quittingHistory_option7_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);

        // Maps the six buttons of the last question to the codes "1" to "6".
        mRgpastSmokeYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pastSmokeYears_option1_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "1";
                        break;
                    case R.id.rb_pastSmokeYears_option2_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "2";
                        break;
                    case R.id.rb_pastSmokeYears_option3_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "3";
                        break;
                    case R.id.rb_pastSmokeYears_option4_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "4";
                        break;
                    case R.id.rb_pastSmokeYears_option5_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "5";
                        break;
                    case R.id.rb_pastSmokeYears_option6_QuestionnaireRectumInfoPage4Activity:
                        pastSmokeYears = "6";
                        break;
                }
            }
        });
        // These are the last click bindings. After this, all thirty-one option buttons on the page
        // route to onClick.
        findViewById(R.id.rb_pastSmokeYears_option1_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option2_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option3_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option4_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option5_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
        findViewById(R.id.rb_pastSmokeYears_option6_QuestionnaireRectumInfoPage4Activity).setOnClickListener(this);
    }

    /**
     * Runs on every option tap, not on a separate next button. Answering the last open question is
     * what saves the page and opens the next one.
     */
    @Override
    public void onClick(View v) {
        // Stays on the page silently while any of the five answers is null or empty. For example,
        // with four questions answered, a tap only records that choice.
        if (TextUtils.isEmpty(smokingHistory) || TextUtils.isEmpty(smokeYears) || TextUtils.isEmpty(quittingTime)
                || TextUtils.isEmpty(quittingHistory) || TextUtils.isEmpty(pastSmokeYears)) {
            return;
        }

        // Copies all five current codes into the loaded row, including any that were restored from
        // storage and left unchanged.
        rectumScreening.setSmokingHistory(smokingHistory);
        rectumScreening.setSmokeYears(smokeYears);
        rectumScreening.setQuittingTime(quittingTime);
        rectumScreening.setQuittingHistory(quittingHistory);
        rectumScreening.setPastSmokeYears(pastSmokeYears);
        // The ActiveAndroid save writes the row before the next page starts, so that page sees
        // these answers when it loads the record by the same id.
        rectumScreening.save();

        // Passes the record's own questionnaireId to page 5, under the same extra key this page
        // reads, so the next page finds the same row.
        Intent intent = new Intent(this, QuestionnaireRectumInfoPage5Activity.class);
        intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
        startActivity(intent);
    }


    /**
     * Closes the page without saving. Answers picked here are written only through onClick, so any
     * selections made since the last save are lost.
     */
    public void onBack(View v) {
        finish();
    }
}
