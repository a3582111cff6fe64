/*
 * Shows the first page of the lung questionnaire, which collects personal details and an education
 * level, and starts a new local record. The record gets an id derived from the current time. The
 * next button copies the text fields and the chosen education code into the record, saves it and
 * opens page 2 with that id. The page joins a shared receiver registered for the broadcast that
 * page 17 sends after a successful submit, and unregisters it in onDestroy.
 */
package fenlavo.stormcancer.view.questionnaire.lung;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.LungScreening;
import fenlavo.stormcancer.receiver.QuestionnaireLungReceiver;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 肺癌问卷第一页
 */
public class QuestionnaireLungInfoPage1Activity extends BaseActivity  {

    private EditText mEdtName;
    private EditText mEdtSex;
    private EditText mEdtAge;
    private EditText mEdtHeight;
    private EditText mEdtWeight;
    private EditText mEdtPhone;
    private EditText mEdtIdCard;
    private EditText mEdtAddress;

    private Button mBtnNext;
    private RadioGroup mRgEducation;


    /**
     * These values start as "", so an education never chosen is saved as "" rather than null.
     */
    private String name = "";
    private String sex = "";
    private String age = "";
    private String height = "";
    private String weight = "";
    private String phone = "";
    private String education = "";
    private String IdCard = "";
    private String address = "";
    /**
     * A new record is created with the page. next fills and saves this same instance each time it
     * runs.
     */
    private LungScreening lungScreening = new LungScreening();

    private int questionnaireId;
    private QuestionnaireLungReceiver questionnaireLungReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page1);
        initView();
        initData();
        initLister();
        // This is the action page 17 broadcasts after the server accepts the questionnaire.
        IntentFilter filter=new IntentFilter("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");

        // The same receiver instance is used by every page that calls getInstance. This page adds
        // itself to it before registering.
        questionnaireLungReceiver= QuestionnaireLungReceiver.getInstance();
        questionnaireLungReceiver.addActivity(this);
        registerReceiver(questionnaireLungReceiver, filter);

    }

    /**
     * 注销广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registration in onCreate, since each page registers the shared
        // receiver under its own context.
        unregisterReceiver(questionnaireLungReceiver);
    }

    private void initView() {

        mEdtName = (EditText) findViewById(R.id.edt_name_QuestionnaireInfoPage1Activity);
        mEdtSex = (EditText) findViewById(R.id.edt_sex_QuestionnaireInfoPage1Activity);
        mEdtAge = (EditText) findViewById(R.id.edt_age_QuestionnaireInfoPage1Activity);
        mEdtHeight = (EditText) findViewById(R.id.edt_height_QuestionnaireInfoPage1Activity);
        mEdtWeight = (EditText) findViewById(R.id.edt_weight_QuestionnaireInfoPage1Activity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_QuestionnaireInfoPage1Activity);
        mEdtIdCard = (EditText) findViewById(R.id.edt_IdCard_QuestionnaireInfoPage1Activity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_QuestionnaireInfoPage1Activity);

        mBtnNext = (Button) findViewById(R.id.btn_next_QuestionnaireInfoPage1Activity);
        mRgEducation = (RadioGroup) findViewById(R.id.rg_education_QuestionnaireInfoPage1Activity);
    }

    private void initData() {
        // The current time in milliseconds is cast to int, which keeps only its low 32 bits, so
        // the id can be negative. Every later page finds the record by this id.
        questionnaireId = (int) System.currentTimeMillis();

    }


    private void initLister() {
        mRgEducation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Education options map to codes "1" to "7" in the order of the button ids, from
                // primary school to doctorate.
                switch (checkedId) {
                    case R.id.rb_education_primarySchool_QuestionnaireInfoPage1Activity:
                        education = "1";
                        break;
                    case R.id.rb_education_middleSchool_QuestionnaireInfoPage1Activity:
                        education = "2";
                        break;
                    case R.id.rb_education_secondarySchool_QuestionnaireInfoPage1Activity:
                        education = "3";
                        break;
                    case R.id.rb_education_juniorCollege_QuestionnaireInfoPage1Activity:
                        education = "4";
                        break;
                    case R.id.rb_education_undergraduate_QuestionnaireInfoPage1Activity:
                        education = "5";
                        break;
                    case R.id.rb_education_master_QuestionnaireInfoPage1Activity:
                        education = "6";
                        break;
                    case R.id.rb_education_doctorate_QuestionnaireInfoPage1Activity:
                        education = "7";
                        break;
                }
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        // The text fields are read only when next is pressed, and each is trimmed; an empty field
        // is stored as "".
        name = mEdtName.getText().toString().trim();
        sex = mEdtSex.getText().toString().trim();
        age = mEdtAge.getText().toString().trim();
        height = mEdtHeight.getText().toString().trim();
        weight = mEdtWeight.getText().toString().trim();
        phone = mEdtPhone.getText().toString().trim();
        IdCard = mEdtIdCard.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();

        lungScreening.setQuestionnaireId(questionnaireId);
        lungScreening.setName(name);
        lungScreening.setSex(sex);
        lungScreening.setAge(age);
        lungScreening.setHeight(height);
        lungScreening.setWeight(weight);
        lungScreening.setMobile(phone);
        lungScreening.setEducationBackground(education);
        lungScreening.setCardId(IdCard);
        lungScreening.setAddress(address);
        // The record must be saved before page 2 starts, because page 2 loads it from the database
        // by questionnaireId.
        lungScreening.save();


        Intent intent = new Intent(QuestionnaireLungInfoPage1Activity.this, QuestionnaireLungInfoPage2Activity.class);
        // Page 2 reads this id with getIntExtra under the same key.
        intent.putExtra("questionnaireId", lungScreening.getQuestionnaireId());
        startActivity(intent);

    }

    /**
     * Closes the page without saving anything.
     */
    public void onBack(View view) {
        finish();
    }
}
