/*
 * Shows one single-choice question from the lung screening questionnaire, restores any answer
 * already stored, and saves a new answer as soon as an option is tapped. onCreate loads the
 * LungScreening row matching the questionnaireId extra into lungScreening, checks the radio button
 * for its stored code, and then attaches listeners. When an option is tapped, the group listener
 * writes the option code into shitSituation, and onClick saves it to the row and opens page 11
 * with the same questionnaireId. While open, the activity is registered for the
 * LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE broadcast through the shared QuestionnaireLungReceiver.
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

public class QuestionnaireLungInfoPage10Activity extends BaseActivity implements View.OnClickListener {


    private RadioGroup mRgshitSituation;
    /**
     * Current answer as a code from "1" to "7". An empty value means no answer yet, and onClick
     * then does nothing.
     */
    private String shitSituation = "";

    private int questionnaireId;
    /**
     * Row loaded in initData and reused by onClick, so a save updates the existing record.
     */
    private LungScreening lungScreening;
    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page10);

        initView();
        initData();
        initLister();

        // The same receiver instance is shared by every page that calls getInstance. Each page
        // adds itself and registers for the submit action, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
        questionnaireLungReceiver = QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(questionnaireLungReceiver);
    }


    private void initView() {
        /*RadioGroup找到*/
        mRgshitSituation = (RadioGroup) findViewById(R.id.rg_shitSituation_QuestionnaireLungInfoPage10Activity);
    }

    private void initData() {
        /*获取序号*/
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        /*根据序号获取数据 赋予对应的值*/
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        // Seeds the field from the stored value, so reopening a page already answered can still
        // move forward without a new tap.
        shitSituation = lungScreening.getShitSituation();

        // check() runs here before initLister attaches any listener, and check() never calls
        // OnClickListener, so restoring an answer never saves it or opens the next page. For
        // example, a stored "3" checks option 3 and leaves the field at "3".
        if (!TextUtils.isEmpty(shitSituation)) {
            switch (shitSituation) {
                case "1":
                    mRgshitSituation.check(R.id.rb_shitSituation_option1_QuestionnaireLungInfoPage10Activity);
                    break;
                case "2":
                    mRgshitSituation.check(R.id.rb_shitSituation_option2_QuestionnaireLungInfoPage10Activity);
                    break;
                case "3":
                    mRgshitSituation.check(R.id.rb_shitSituation_option3_QuestionnaireLungInfoPage10Activity);
                    break;
                case "4":
                    mRgshitSituation.check(R.id.rb_shitSituation_option4_QuestionnaireLungInfoPage10Activity);
                    break;
                case "5":
                    mRgshitSituation.check(R.id.rb_shitSituation_option5_QuestionnaireLungInfoPage10Activity);
                    break;
                case "6":
                    mRgshitSituation.check(R.id.rb_shitSituation_option6_QuestionnaireLungInfoPage10Activity);
                    break;
                case "7":
                    mRgshitSituation.check(R.id.rb_shitSituation_option7_QuestionnaireLungInfoPage10Activity);
                    break;

            }
        }

    }

    private void initLister() {

        mRgshitSituation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button id back into the same code that initData reads. For
                // example, option 5 gives "5".
                switch (checkedId) {

                    case R.id.rb_shitSituation_option1_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "1";
                        break;
                    case R.id.rb_shitSituation_option2_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "2";
                        break;
                    case R.id.rb_shitSituation_option3_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "3";
                        break;
                    case R.id.rb_shitSituation_option4_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "4";
                        break;
                    case R.id.rb_shitSituation_option5_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "5";
                        break;

                    case R.id.rb_shitSituation_option6_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "6";
                        break;
                    case R.id.rb_shitSituation_option7_QuestionnaireLungInfoPage10Activity:
                        shitSituation = "7";
                        break;
                }
            }
        });
        // Each option also gets this activity as its click listener. A RadioButton's click toggles
        // its checked state before the click listener runs, so shitSituation already holds the new
        // code when onClick reads it.
        findViewById(R.id.rb_shitSituation_option1_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option2_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option3_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option4_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option5_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option6_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
        findViewById(R.id.rb_shitSituation_option7_QuestionnaireLungInfoPage10Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs on every option tap. For example, tapping option 2 saves "2" and opens page 11, and
        // tapping it again later saves again and starts another page 11.
        if (!TextUtils.isEmpty(shitSituation)) {

            lungScreening.setShitSituation(shitSituation);
            lungScreening.save();
            Intent intent = new Intent(this, QuestionnaireLungInfoPage11Activity.class);
            // Passes the id stored on the row, not the intent extra, to the next page.
            intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Closes this page without saving anything.
     */
    public void onBack(View v) {
        finish();
    }
}
