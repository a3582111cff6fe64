/*
 * Runs one page of a lung screening questionnaire with five single-choice questions. It loads the
 * LungScreening row for the questionnaireId in the starting intent and pre-checks the stored
 * answers. It then tracks each new choice as a numeric code string. Every option button sends its
 * click to onClick. Once all five answers are present, onClick writes them to the row, saves it,
 * and opens QuestionnaireLungInfoPage8Activity with the same id. While alive, the page is also
 * registered with a shared QuestionnaireLungReceiver for one broadcast action.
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
 * The activity is its own click listener for every option button, so onClick is the only place
 * where answers are saved and navigation happens.
 */
public class QuestionnaireLungInfoPage7Activity extends BaseActivity implements View.OnClickListener {
    /**
     * One group per question. Each must be found in initView before initData or initLister touch
     * it.
     */
    private RadioGroup mRgdietaryHabit,mRgdrinkingHabit,mRgdrinkingFrequency,mRgdrinkingYears,mRgebrietyCount;
    private QuestionnaireLungReceiver questionnaireLungReceiver;
    /**
     * Loaded once in initData, then changed and saved in onClick. The same object is reused on
     * every save, so repeated clicks update one row.
     */
    private LungScreening lungScreening;
    /**
     * This is -1 when the starting intent carries no "questionnaireId" extra.
     */
    private int questionnaireId;
    /**
     * Each holds the chosen option as a code string such as "1". A null or empty value means the
     * question is unanswered, which is what onClick tests before saving.
     */
    private String dietaryHabit,drinkingHabit,drinkingFrequency,drinkingYears,ebrietyCount;//判断是否选择了没有


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page7);
        // initView must run before initData, because initData calls check() on the groups.
        // Listeners are attached only afterwards, so restoring stored answers does not pass
        // through them; the fields are already set straight from the row.
        initView();
        initData();
        initLister();
        // The receiver comes from getInstance(), so every page that calls addActivity shares the
        // same object. Only broadcasts with this exact action string reach it.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(QuestionnaireLungInfoPage7Activity.this);
        registerReceiver(questionnaireLungReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. Skipping it would leave the destroyed
        // activity registered, and Android reports a leaked receiver.
        unregisterReceiver(questionnaireLungReceiver);
    }


    private void initView() {
         mRgdietaryHabit= (RadioGroup) findViewById(R.id.rg_dietaryHabit_QuestionnaireLungInfoPage7Activity);
         mRgdrinkingHabit= (RadioGroup) findViewById(R.id.rg_drinkingHabit_QuestionnaireLungInfoPage7Activity);
         mRgdrinkingFrequency= (RadioGroup) findViewById(R.id.rg_drinkingFrequency_QuestionnaireLungInfoPage7Activity);
         mRgdrinkingYears= (RadioGroup) findViewById(R.id.rg_drinkingYears_QuestionnaireLungInfoPage7Activity);
         mRgebrietyCount= (RadioGroup) findViewById(R.id.rg_ebrietyCount_QuestionnaireLungInfoPage7Activity);
    }
    private void initData() {
        questionnaireId=getIntent().getIntExtra("questionnaireId",-1);
        //回显
        lungScreening=new Select().from(LungScreening.class).where("questionnaireId=?",questionnaireId).executeSingle();
        dietaryHabit=lungScreening.getDietaryHabit();
        drinkingHabit=lungScreening.getDrinkingHabit();
        drinkingFrequency=lungScreening.getDrinkingFrequency();
        drinkingYears=lungScreening.getDrinkingYears();
        ebrietyCount=lungScreening.getEbrietyCount();
        // Stored codes with no matching case leave the group unchecked while the field keeps the
        // code. For example, a stored dietaryHabit of "7" shows no selection, yet onClick still
        // counts that question as answered.
        if(!TextUtils.isEmpty(dietaryHabit)){
            switch (dietaryHabit){
                case"1":mRgdietaryHabit.check(R.id.rb_dietaryHabit_option1_QuestionnaireLungInfoPage7Activity);break;
                case"2":mRgdietaryHabit.check(R.id.rb_dietaryHabit_option2_QuestionnaireLungInfoPage7Activity);break;
                case"3":mRgdietaryHabit.check(R.id.rb_dietaryHabit_option3_QuestionnaireLungInfoPage7Activity);break;
                case"4":mRgdietaryHabit.check(R.id.rb_dietaryHabit_option4_QuestionnaireLungInfoPage7Activity);break;
                case"5":mRgdietaryHabit.check(R.id.rb_dietaryHabit_option5_QuestionnaireLungInfoPage7Activity);break;
            }
        }
        if(!TextUtils.isEmpty(drinkingHabit)){
            switch (drinkingHabit){
                case"1":mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option1_QuestionnaireLungInfoPage7Activity);break;
                case"2":mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option2_QuestionnaireLungInfoPage7Activity);break;
                case"3":mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option3_QuestionnaireLungInfoPage7Activity);break;
                case"4":mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option4_QuestionnaireLungInfoPage7Activity);break;
                case"5":mRgdrinkingHabit.check(R.id.rb_drinkingHabit_option5_QuestionnaireLungInfoPage7Activity);break;
            }
        }
        if(!TextUtils.isEmpty(drinkingFrequency)){
            switch (drinkingFrequency){
                case"1":mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option1_QuestionnaireLungInfoPage7Activity);break;
                case"2":mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option2_QuestionnaireLungInfoPage7Activity);break;
                case"3":mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option3_QuestionnaireLungInfoPage7Activity);break;
                case"4":mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option4_QuestionnaireLungInfoPage7Activity);break;
                case"5":mRgdrinkingFrequency.check(R.id.rb_drinkingFrequency_option5_QuestionnaireLungInfoPage7Activity);break;
            }
        }
        // This question has six options, so codes "1" to "6" are restored here.
        if(!TextUtils.isEmpty(drinkingYears)){
            switch (drinkingYears){
                case"1":mRgdrinkingYears.check(R.id.rb_drinkingYears_option1_QuestionnaireLungInfoPage7Activity);break;
                case"2":mRgdrinkingYears.check(R.id.rb_drinkingYears_option2_QuestionnaireLungInfoPage7Activity);break;
                case"3":mRgdrinkingYears.check(R.id.rb_drinkingYears_option3_QuestionnaireLungInfoPage7Activity);break;
                case"4":mRgdrinkingYears.check(R.id.rb_drinkingYears_option4_QuestionnaireLungInfoPage7Activity);break;
                case"5":mRgdrinkingYears.check(R.id.rb_drinkingYears_option5_QuestionnaireLungInfoPage7Activity);break;
                case"6":mRgdrinkingYears.check(R.id.rb_drinkingYears_option6_QuestionnaireLungInfoPage7Activity);break;
            }
        }
        // This question has only two options, so only "1" and "2" are restored.
        if(!TextUtils.isEmpty(ebrietyCount)){
            switch (ebrietyCount){
                case"1":mRgebrietyCount.check(R.id.rb_ebrietyCount_option1_QuestionnaireLungInfoPage7Activity);break;
                case"2":mRgebrietyCount.check(R.id.rb_ebrietyCount_option2_QuestionnaireLungInfoPage7Activity);break;
            }
        }
    }
    /**
     * Each group's change listener turns a button id into its code. Each button's click listener
     * is this activity. Tapping a RadioButton toggles its checked state before click listeners
     * run, so the field is already updated when onClick checks it.
     */
    private void initLister() {
        //饮食习惯
        mRgdietaryHabit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed, such as -1 after the selection is cleared, leaves dietaryHabit
                // unchanged. The same holds for the other four listeners.
                switch (checkedId){
                    case R.id.rb_dietaryHabit_option1_QuestionnaireLungInfoPage7Activity:
                        dietaryHabit="1";break;
                    case R.id.rb_dietaryHabit_option2_QuestionnaireLungInfoPage7Activity:
                        dietaryHabit="2";break;
                    case R.id.rb_dietaryHabit_option3_QuestionnaireLungInfoPage7Activity:
                        dietaryHabit="3";break;
                    case R.id.rb_dietaryHabit_option4_QuestionnaireLungInfoPage7Activity:
                        dietaryHabit="4";break;
                    case R.id.rb_dietaryHabit_option5_QuestionnaireLungInfoPage7Activity:
                        dietaryHabit="5";break;
                }
            }
        });
        // Clicks are wired per button, not per group. A button added to the layout needs both a
        // case in the group listener and a line here.
        findViewById(R.id.rb_dietaryHabit_option1_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option2_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option3_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option4_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_dietaryHabit_option5_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        //饮酒习惯
        mRgdrinkingHabit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_drinkingHabit_option1_QuestionnaireLungInfoPage7Activity:
                        drinkingHabit="1";break;
                    case R.id.rb_drinkingHabit_option2_QuestionnaireLungInfoPage7Activity:
                        drinkingHabit="2";break;
                    case R.id.rb_drinkingHabit_option3_QuestionnaireLungInfoPage7Activity:
                        drinkingHabit="3";break;
                    case R.id.rb_drinkingHabit_option4_QuestionnaireLungInfoPage7Activity:
                        drinkingHabit="4";break;
                    case R.id.rb_drinkingHabit_option5_QuestionnaireLungInfoPage7Activity:
                        drinkingHabit="5";break;
                }
            }
        });
        findViewById(R.id.rb_drinkingHabit_option1_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option2_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option3_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option4_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingHabit_option5_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        //平均饮酒频率
        mRgdrinkingFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_drinkingFrequency_option1_QuestionnaireLungInfoPage7Activity:
                        drinkingFrequency="1";break;
                    case R.id.rb_drinkingFrequency_option2_QuestionnaireLungInfoPage7Activity:
                        drinkingFrequency="2";break;
                    case R.id.rb_drinkingFrequency_option3_QuestionnaireLungInfoPage7Activity:
                        drinkingFrequency="3";break;
                    case R.id.rb_drinkingFrequency_option4_QuestionnaireLungInfoPage7Activity:
                        drinkingFrequency="4";break;
                    case R.id.rb_drinkingFrequency_option5_QuestionnaireLungInfoPage7Activity:
                        drinkingFrequency="5";break;
                }
            }
        });
        findViewById(R.id.rb_drinkingFrequency_option1_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option2_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option3_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option4_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingFrequency_option5_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        // This listener maps six buttons to "1" through "6", matching the six restore cases in
        // initData.
        mRgdrinkingYears.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_drinkingYears_option1_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="1";break;
                    case R.id.rb_drinkingYears_option2_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="2";break;
                    case R.id.rb_drinkingYears_option3_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="3";break;
                    case R.id.rb_drinkingYears_option4_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="4";break;
                    case R.id.rb_drinkingYears_option5_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="5";break;
                    case R.id.rb_drinkingYears_option6_QuestionnaireLungInfoPage7Activity:
                        drinkingYears="6";break;
                }
            }
        });
        findViewById(R.id.rb_drinkingYears_option1_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option2_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option3_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option4_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option5_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_drinkingYears_option6_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        //平均醉酒频率
        mRgebrietyCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only two answers exist for this question.
                switch (checkedId){
                    case R.id.rb_ebrietyCount_option1_QuestionnaireLungInfoPage7Activity:
                        ebrietyCount="1";break;
                    case R.id.rb_ebrietyCount_option2_QuestionnaireLungInfoPage7Activity:
                        ebrietyCount="2";break;
                }
            }
        });
        // Without these two lines, answering this question would record the choice but never
        // attempt the save.
        findViewById(R.id.rb_ebrietyCount_option1_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
        findViewById(R.id.rb_ebrietyCount_option2_QuestionnaireLungInfoPage7Activity).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // A save happens only when all five codes are non-empty; otherwise the click just records
        // the choice. For example, with four questions answered, tapping an option in the fifth
        // sets the last field and triggers the save. After that, every further tap saves again and
        // starts another page 8.
        if(!TextUtils.isEmpty(dietaryHabit) && !TextUtils.isEmpty(drinkingHabit) && !TextUtils.isEmpty(drinkingFrequency)&& !TextUtils.isEmpty(drinkingYears)&& !TextUtils.isEmpty(ebrietyCount)){
            lungScreening.setDietaryHabit(dietaryHabit);
            lungScreening.setDrinkingHabit(drinkingHabit);
            lungScreening.setDrinkingFrequency(drinkingFrequency);
            lungScreening.setDrinkingYears(drinkingYears);
            lungScreening.setEbrietyCount(ebrietyCount);
            // The answers are written only here. Choices made while any question is still empty
            // stay in the fields and are never saved.
            lungScreening.save();
            //跳转
            Intent intent=new Intent(QuestionnaireLungInfoPage7Activity.this,QuestionnaireLungInfoPage8Activity.class);
            // The id is read back from the row rather than from the questionnaireId field, so page
            // 8 gets the row's own value.
            intent.putExtra("questionnaireId",lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Closes the page without saving. Any choices made since the last full save are lost with the
     * activity.
     */
    public void onBack(View v) {
        finish();
    }
}
