/*
 * Third page of the rectum screening questionnaire: it loads the saved RectumScreening row for the
 * questionnaire id passed in the Intent and restores five single-choice answers into their
 * RadioGroups. Each group's change listener turns the checked button into a string code ("1" to
 * "6") held in a matching field. Every option button also routes clicks to onClick, which saves
 * all five codes and opens page 4 once none of them is empty. onCreate must run initView, then
 * initData, then initLister, because restoring answers needs the views and the listeners rely on
 * the fields already holding the stored values.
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
 * Serves as click listener for all 19 option buttons, so one shared onClick decides after every
 * tap whether the page is complete.
 */
public class QuestionnaireRectumInfoPage3Activity extends BaseActivity implements View.OnClickListener{

    /**
     * Id of the questionnaire, read from the launching Intent; -1 when the extra is absent.
     */
    private int questionnaireId;
    /**
     * Row loaded once in initData and changed in place by onClick, so saving updates that record
     * instead of creating a new one.
     */
    private RectumScreening rectumScreening;

    /**
     * Groups in page order: diet, drinking habit, drinking frequency, drinking years, ebriety
     * count.
     */
    private RadioGroup mRgdietaryHabit;
    private RadioGroup mRgdrinkingHabit;
    private RadioGroup mRgdrinkingFrequency;
    private RadioGroup mRgdrinkingYears;
    private RadioGroup mRgebrietyCount;

    /**
     * Current answer codes, first taken from the stored row and then overwritten by the change
     * listeners; null or empty means unanswered, and onClick will not save or move on.
     */
    private String dietaryHabit;
    private String drinkingHabit;
    private String drinkingFrequency;
    private String drinkingYears;
    private String ebrietyCount;

    /**
     * Shared instance from QuestionnaireRectumReceiver.getInstance, kept so onDestroy can
     * unregister the same object it registered.
     */
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page3);
        initView();
        initData();
        initLister();
        // The receiver listens only for this action string while this page exists.
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        questionnaireRectumReceiver=QuestionnaireRectumReceiver.getInstance();
        // Hands this activity to the shared receiver before registering it, so the receiver
        // already knows the page if the broadcast arrives.
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; both use this activity's Context and
        // the same receiver object.
        unregisterReceiver(questionnaireRectumReceiver);
    }

    /**
     * Must run before initData and initLister, which call check and set listeners on these groups.
     */
    private void initView() {
        mRgdietaryHabit = (RadioGroup) findViewById(R.id.rg_dietaryHabit_QuestionnaireRectumInfoPage3Activity);
        mRgdrinkingHabit = (RadioGroup) findViewById(R.id.rg_drinkingHabit_QuestionnaireRectumInfoPage3Activity);
        mRgdrinkingFrequency = (RadioGroup) findViewById(R.id.rg_drinkingFrequency_QuestionnaireRectumInfoPage3Activity);
        mRgdrinkingYears = (RadioGroup) findViewById(R.id.rg_drinkingYears_QuestionnaireRectumInfoPage3Activity);
        mRgebrietyCount = (RadioGroup) findViewById(R.id.rg_ebrietyCount_QuestionnaireRectumInfoPage3Activity);
    }

    /**
     * Expects a RectumScreening row with this questionnaireId to exist, because the getters below
     * are called on the query result with no null check.
     */
    private void initData() {
        questionnaireId = this.getIntent().getIntExtra("questionnaireId",-1);
        // ActiveAndroid query for the first row whose questionnaireId column matches.
        rectumScreening = new Select().from(RectumScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        dietaryHabit = rectumScreening.getDietaryHabit();
        drinkingHabit = rectumScreening.getDrinkingHabit();
        drinkingFrequency = rectumScreening.getDrinkingFrequency();
        drinkingYears = rectumScreening.getDrinkingYears();
        ebrietyCount = rectumScreening.getEbrietyCount();
        // Restores each answer by checking the matching button. A stored code outside the listed
        // cases (for example dietaryHabit "7") leaves the group unchecked, yet the field keeps
        // that string, so onClick still counts the question as answered.
        if(!TextUtils.isEmpty(dietaryHabit)) {
            switch (dietaryHabit) {
                case "1":
                    mRgdietaryHabit.check(R.id.rb_dietaryHabit_option1_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "2":
                    mRgdietaryHabit.check(R.id.rb_dietaryHabit_option2_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "3":
                    mRgdietaryHabit.check(R.id.rb_dietaryHabit_option3_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "4":
                    mRgdietaryHabit.check(R.id.rb_dietaryHabit_option4_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "5":
                    mRgdietaryHabit.check(R.id.rb_dietaryHabit_option5_QuestionnaireRectumInfoPage3Activity);
                    break;
            }
        }
        if(!TextUtils.isEmpty(drinkingHabit)){
            switch (drinkingHabit){
                case "1":
                    mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option1_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "2":
                    mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option2_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "3":
                    mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option3_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "4":
                    mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option4_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "5":
                    mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option5_QuestionnaireRectumInfoPage3Activity);
                    break;
            }
        }
        if(!TextUtils.isEmpty(drinkingFrequency)){
            switch (drinkingFrequency){
                case "1":
                    mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option1_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "2":
                    mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option2_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "3":
                    mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option3_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "4":
                    mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option4_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "5":
                    mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option5_QuestionnaireRectumInfoPage3Activity);
                    break;
            }
        }
        // Drinking years has six options, one more than the three questions above.
        if(!TextUtils.isEmpty(drinkingYears)){
            switch (drinkingYears){
                case "1":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option1_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "2":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option2_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "3":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option3_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "4":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option4_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "5":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option5_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "6":
                    mRgdrinkingYears.check(R.id.rb_drinkingYears_option6_QuestionnaireRectumInfoPage3Activity);
                    break;
            }
        }
        // Ebriety count has only two options, "1" and "2".
        if(!TextUtils.isEmpty(ebrietyCount)){
            switch (ebrietyCount){
                case "1":
                    mRgebrietyCount.check(R.id.rb_ebrietyCount_option1_QuestionnaireRectumInfoPage3Activity);
                    break;
                case "2":
                    mRgebrietyCount.check(R.id.rb_ebrietyCount_option2_QuestionnaireRectumInfoPage3Activity);
                    break;
            }
        }
    }

    /**
     * Runs after initData, so the check calls there do not reach these listeners; the fields
     * already hold the same stored codes anyway.
     */
    private void initLister(){
        // Maps the checked button id back to its code, e.g. option3 gives dietaryHabit "3". An id
        // not in the cases, such as -1 when the group is cleared, leaves the field unchanged.
        mRgdietaryHabit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_dietaryHabit_option1_QuestionnaireRectumInfoPage3Activity:
                        dietaryHabit = "1";
                        break;
                    case R.id.rb_dietaryHabit_option2_QuestionnaireRectumInfoPage3Activity:
                        dietaryHabit = "2";
                        break;
                    case R.id.rb_dietaryHabit_option3_QuestionnaireRectumInfoPage3Activity:
                        dietaryHabit = "3";
                        break;
                    case R.id.rb_dietaryHabit_option4_QuestionnaireRectumInfoPage3Activity:
                        dietaryHabit = "4";
                        break;
                    case R.id.rb_dietaryHabit_option5_QuestionnaireRectumInfoPage3Activity:
                        dietaryHabit = "5";
                        break;
                }
            }
        });
        // Every option button also gets the activity as its click listener. When a RadioButton is
        // clicked, its checked state changes (firing the group listener above) before the click
        // listener runs, so onClick already sees the new code.
        findViewById(R.id.rb_dietaryHabit_option1_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option2_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option3_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option4_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option5_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);

        mRgdrinkingHabit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_drinkingHabit_option1_QuestionnaireRectumInfoPage3Activity:
                        drinkingHabit = "1";
                        break;
                    case R.id.rb_drinkingHabit_option2_QuestionnaireRectumInfoPage3Activity:
                        drinkingHabit = "2";
                        break;
                    case R.id.rb_drinkingHabit_option3_QuestionnaireRectumInfoPage3Activity:
                        drinkingHabit = "3";
                        break;
                    case R.id.rb_drinkingHabit_option4_QuestionnaireRectumInfoPage3Activity:
                        drinkingHabit = "4";
                        break;
                    case R.id.rb_drinkingHabit_option5_QuestionnaireRectumInfoPage3Activity:
                        drinkingHabit = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_drinkingHabit_option1_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option2_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option3_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option4_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option5_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);

        mRgdrinkingFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_drinkingFrequency_option1_QuestionnaireRectumInfoPage3Activity:
                        drinkingFrequency = "1";
                        break;
                    case R.id.rb_drinkingFrequency_option2_QuestionnaireRectumInfoPage3Activity:
                        drinkingFrequency = "2";
                        break;
                    case R.id.rb_drinkingFrequency_option3_QuestionnaireRectumInfoPage3Activity:
                        drinkingFrequency = "3";
                        break;
                    case R.id.rb_drinkingFrequency_option4_QuestionnaireRectumInfoPage3Activity:
                        drinkingFrequency = "4";
                        break;
                    case R.id.rb_drinkingFrequency_option5_QuestionnaireRectumInfoPage3Activity:
                        drinkingFrequency = "5";
                        break;
                }
            }
        });
        findViewById(R.id.rb_drinkingFrequency_option1_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option2_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option3_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option4_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option5_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);

        // Same mapping as above with six cases; option6 gives "6".
        mRgdrinkingYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_drinkingYears_option1_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "1";
                        break;
                    case R.id.rb_drinkingYears_option2_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "2";
                        break;
                    case R.id.rb_drinkingYears_option3_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "3";
                        break;
                    case R.id.rb_drinkingYears_option4_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "4";
                        break;
                    case R.id.rb_drinkingYears_option5_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "5";
                        break;
                    case R.id.rb_drinkingYears_option6_QuestionnaireRectumInfoPage3Activity:
                        drinkingYears = "6";
                        break;
                }
            }
        });
        findViewById(R.id.rb_drinkingYears_option1_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option2_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option3_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option4_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option5_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option6_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);

        // Same mapping with two cases, giving "1" or "2".
        mRgebrietyCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.rb_ebrietyCount_option1_QuestionnaireRectumInfoPage3Activity:
                        ebrietyCount = "1";
                        break;
                    case R.id.rb_ebrietyCount_option2_QuestionnaireRectumInfoPage3Activity:
                        ebrietyCount = "2";
                        break;
                }
            }
        });
        findViewById(R.id.rb_ebrietyCount_option1_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
        findViewById(R.id.rb_ebrietyCount_option2_QuestionnaireRectumInfoPage3Activity).setOnClickListener(this);
    }


    /**
     * Runs on every option tap. Example: with diet, habit, frequency and ebriety already stored,
     * choosing drinking years option 6 sets drinkingYears to "6", all five checks pass, the row is
     * saved and page 4 opens. Any later tap on this page repeats the save and starts page 4 again.
     */
    @Override
    public void onClick(View v){
        // All five codes must be non-empty before anything is written, so a partly answered page
        // never changes the stored row.
        if (!TextUtils.isEmpty(dietaryHabit)&&
                !TextUtils.isEmpty(drinkingHabit)&&
                !TextUtils.isEmpty(drinkingFrequency)&&
                !TextUtils.isEmpty(drinkingYears)&&
                !TextUtils.isEmpty(ebrietyCount)
                ) {
            // Copies the five codes onto the row loaded in initData; fields of the row not set
            // here keep their stored values.
            rectumScreening.setDietaryHabit(dietaryHabit);
            rectumScreening.setDrinkingHabit(drinkingHabit);
            rectumScreening.setDrinkingFrequency(drinkingFrequency);
            rectumScreening.setDrinkingYears(drinkingYears);
            rectumScreening.setEbrietyCount(ebrietyCount);
            // Persists through ActiveAndroid before navigating, so page 4 and any later reload of
            // this page see the new answers.
            rectumScreening.save();
            Intent intent = new Intent(QuestionnaireRectumInfoPage3Activity.this, QuestionnaireRectumInfoPage4Activity.class);
            // Page 4 gets the id from the saved row, not the field, so both pages work on the same
            // record.
            intent.putExtra("questionnaireId",rectumScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Closes the page without saving; choices made since the last complete onClick are not written
     * to the row.
     */
    public void onBack(View view){finish();}

}
