/*
 * Shows one single-choice question from the lung screening questionnaire, cutAppendectomyTime,
 * with six options. It restores the stored answer and saves a new one on tap. initData loads the
 * LungScreening row named by the questionnaireId extra and checks the stored option. The group
 * listener then keeps cutAppendectomyTime in step with the checked button. onClick saves the code
 * to the row and opens page 13 with the same id. The page is added to the shared
 * QuestionnaireLungReceiver and registered for the submit broadcast until it is destroyed.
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

public class QuestionnaireLungInfoPage12Activity extends BaseActivity implements View.OnClickListener {


    private RadioGroup mRgcutAppendectomyTime;
    /**
     * Holds a code from "1" to "6". initData replaces this empty start value with the stored one,
     * and an empty value keeps onClick from acting.
     */
    private String cutAppendectomyTime = "";

    private int questionnaireId;
    /**
     * Same record for reading in initData and writing in onClick.
     */
    private LungScreening lungScreening;
    private QuestionnaireLungReceiver questionnaireLungReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page12);

        initView();
        initData();
        initLister();

        // Shares the single receiver instance with the other pages for the submit action. It is
        // unregistered in onDestroy.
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
        mRgcutAppendectomyTime = (RadioGroup) findViewById(R.id.rg_cutAppendectomyTime_QuestionnaireLungInfoPage12Activity);
    }

    private void initData() {
        /*获取序号*/
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        /*根据序号获取数据 赋予对应的值*/
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();

        // Taken from the row so that an earlier answer counts as answered even before any tap.
        cutAppendectomyTime = lungScreening.getCutAppendectomyTime();

        // Runs before listeners exist, and check() never fires OnClickListener, so showing a
        // stored "6" only checks option 6 and does not advance.
        if (!TextUtils.isEmpty(cutAppendectomyTime)) {
            switch (cutAppendectomyTime) {
                case "1":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option1_QuestionnaireLungInfoPage12Activity);
                    break;
                case "2":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option2_QuestionnaireLungInfoPage12Activity);
                    break;
                case "3":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option3_QuestionnaireLungInfoPage12Activity);
                    break;
                case "4":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option4_QuestionnaireLungInfoPage12Activity);
                    break;
                case "5":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option5_QuestionnaireLungInfoPage12Activity);
                    break;

                case "6":
                    mRgcutAppendectomyTime.check(R.id.rb_cutAppendectomyTime_option6_QuestionnaireLungInfoPage12Activity);
                    break;

            }
        }

    }

    private void initLister() {

        mRgcutAppendectomyTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked button id into the code stored on the row. For example, option
                // 6 gives "6".
                switch (checkedId) {

                    case R.id.rb_cutAppendectomyTime_option1_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "1";
                        break;
                    case R.id.rb_cutAppendectomyTime_option2_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "2";
                        break;
                    case R.id.rb_cutAppendectomyTime_option3_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "3";
                        break;
                    case R.id.rb_cutAppendectomyTime_option4_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "4";
                        break;
                    case R.id.rb_cutAppendectomyTime_option5_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "5";
                        break;

                    case R.id.rb_cutAppendectomyTime_option6_QuestionnaireLungInfoPage12Activity:
                        cutAppendectomyTime = "6";
                        break;
                }
            }
        });
        // Every option routes its tap to onClick. The RadioButton toggles its checked state first,
        // so the listener above has already set the code.
        findViewById(R.id.rb_cutAppendectomyTime_option1_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option2_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option3_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option4_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option5_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
        findViewById(R.id.rb_cutAppendectomyTime_option6_QuestionnaireLungInfoPage12Activity).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap with a code present saves it and starts page 13. For example, tapping option 1
        // stores "1" and moves on.
        if (!TextUtils.isEmpty(cutAppendectomyTime)) {

            lungScreening.setCutAppendectomyTime(cutAppendectomyTime);
            lungScreening.save();
            Intent intent = new Intent(this, QuestionnaireLungInfoPage13Activity.class);
            // Sends the row's questionnaireId so page 13 loads the same record.
            intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
            startActivity(intent);
        }
    }

    /**
     * Leaves the page without saving.
     */
    public void onBack(View v) {
        finish();
    }
}
