/*
 * Shows the first page of the rectal screening questionnaire, which collects basic personal
 * details and an education level coded "1" to "7". On creation it makes a new questionnaireId and
 * registers itself with the shared QuestionnaireRectumReceiver for the submit broadcast that the
 * last page sends. Pressing next copies the trimmed text fields and the education code into this
 * page's RectumScreening entity and saves it locally. It then opens page two with the
 * questionnaireId, which later pages use to load the same row.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.receiver.QuestionnaireRectumReceiver;
import fenlavo.stormcancer.util.BaseActivity;

/**
 * 直肠问卷调查第一页：基础信息
 */
public class QuestionnaireRectumInfoPage1Activity extends BaseActivity {
    private EditText mEdtName;
    private EditText mEdtSex;
    private EditText mEdtAge;
    private EditText mEdtHeight;
    private EditText mEdtWeight;
    private EditText mEdtPhone;
    private RadioGroup mRgEducation;
    private String name = "";
    private String sex = "";
    private String age = "";
    private String height = "";
    private String weight = "";
    private String phone = "";
    /**
     * Stays "" until an education option is chosen, and is saved as "" if none is picked.
     */
    private String education = ""; //学历
    private String IdCard = "";
    private String address = "";
    private EditText mEdtIdCard;
    private EditText mEdtAddress;
    private Button mBtnNext;
    /**
     * One entity per activity instance; pressing next again reuses this same object instead of
     * creating another.
     */
    private RectumScreening rectumScreening = new RectumScreening();
    private int questionnaireId;
    private QuestionnaireRectumReceiver questionnaireRectumReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page1);
        initView();
        initData();
        initLister();
        //注册广播，接受完成提交整个表单
        IntentFilter intentFilter = new IntentFilter("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
        // getInstance returns the shared receiver, and addActivity records this page with it
        // before it is registered for the submit action.
        questionnaireRectumReceiver = QuestionnaireRectumReceiver.getInstance();
        questionnaireRectumReceiver.addActivity(this);
        registerReceiver(questionnaireRectumReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate; both use the same receiver
        // reference for this activity's lifetime.
        super.onDestroy();
        //取消广播注册
        unregisterReceiver(questionnaireRectumReceiver);
    }

    private void initView() {
        mEdtName = (EditText) findViewById(R.id.edt_name_QuestionnaireRectumInfoPage1Activity);
        mEdtSex = (EditText) findViewById(R.id.edt_sex_QuestionnaireRectumInfoPage1Activity);
        mEdtAge = (EditText) findViewById(R.id.edt_age_QuestionnaireRectumInfoPage1Activity);
        mEdtHeight = (EditText) findViewById(R.id.edt_height_QuestionnaireRectumInfoPage1Activity);
        mEdtWeight = (EditText) findViewById(R.id.edt_weight_QuestionnaireRectumInfoPage1Activity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_QuestionnaireRectumInfoPage1Activity);
        mEdtIdCard = (EditText) findViewById(R.id.edt_IdCard_QuestionnaireRectumInfoPage1Activity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_QuestionnaireRectumInfoPage1Activity);
        mBtnNext = (Button) findViewById(R.id.btn_next_QuestionnaireRectumInfoPage1Activity);
        mRgEducation = (RadioGroup) findViewById(R.id.rg_education_QuestionnaireRectumInfoPage1Activity);
    }

    /**
     * The cast keeps only the low 32 bits of the millisecond count, so the id can be negative. For
     * example, 2^32 + 5 ms becomes 5.
     */
    private void initData() {
        //当前时间毫秒数，用来保证这次的调查问卷的唯一性.用来调查问卷和表关联，一个调查问卷就是一行数据（唯一记录）
        questionnaireId = (int) System.currentTimeMillis();
    }

    private void initLister() {
        mRgEducation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to its education code, from "1" for primary school to
                // "7" for doctorate.
                switch (checkedId) {
                    case R.id.rb_education_primarySchool_QuestionnaireRectumInfoPage1Activity:
                        education = "1";
                        break;
                    case R.id.rb_education_middleSchool_QuestionnaireRectumInfoPage1Activity:
                        education = "2";
                        break;
                    case R.id.rb_education_secondarySchool_QuestionnaireRectumInfoPage1Activity:
                        education = "3";
                        break;
                    case R.id.rb_education_juniorCollege_QuestionnaireRectumInfoPage1Activity:
                        education = "4";
                        break;
                    case R.id.rb_education_undergraduate_QuestionnaireRectumInfoPage1Activity:
                        education = "5";
                        break;
                    case R.id.rb_education_master_QuestionnaireRectumInfoPage1Activity:
                        education = "6";
                        break;
                    case R.id.rb_education_doctorate_QuestionnaireRectumInfoPage1Activity:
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

    /**
     * 下一步操作
     */
    private void next() {
        //获取数据
        name = mEdtName.getText().toString().trim();
        sex = mEdtSex.getText().toString().trim();
        age = mEdtAge.getText().toString().trim();
        height = mEdtHeight.getText().toString().trim();
        weight = mEdtWeight.getText().toString().trim();
        phone = mEdtPhone.getText().toString().trim();
        IdCard = mEdtIdCard.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();
        //设置属性值，顺便向ActiveAndroid保存记录
        rectumScreening.setQuestionnaireId(questionnaireId);
        rectumScreening.setName(name);
        rectumScreening.setSex(sex);
        rectumScreening.setAge(age);
        rectumScreening.setHeight(height);
        rectumScreening.setWeight(weight);
        rectumScreening.setMobile(phone);
        rectumScreening.setEducationBackground(education);
        rectumScreening.setCardId(IdCard);
        rectumScreening.setAddress(address);
        // ActiveAndroid inserts the row on the first save and updates it on later saves of the
        // same object, so pressing next twice keeps one row per questionnaireId.
        rectumScreening.save();
        // 跳转页面
        Intent intent = new Intent(QuestionnaireRectumInfoPage1Activity.this, QuestionnaireRectumInfoPage2Activity.class);
        //传递问卷调查ID给下一个Activity
        intent.putExtra("questionnaireId", rectumScreening.getQuestionnaireId());
        // This page is not finished here; it stays in the back stack until the receiver gets the
        // submit broadcast or the user goes back.
        startActivity(intent);
    }

    /**
     * Leaves the questionnaire. Any row already saved stays in the local database.
     */
    public void onBack(View view) {
        finish();
    }
}
