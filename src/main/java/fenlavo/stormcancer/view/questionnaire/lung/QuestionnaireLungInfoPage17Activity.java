/*
 * Shows the last page of the lung questionnaire, a single seven-option question, and submits the
 * whole local record to the server. onCreate finds the views, loads the stored record for the
 * questionnaireId extra and restores its answer, then attaches listeners. Clicking an option saves
 * just that answer locally. The next button copies every field of the record into a parameter map,
 * adds a token and posts the map asynchronously. On a success reply it broadcasts the action that
 * earlier pages listen for, then finishes.
 */
package fenlavo.stormcancer.view.questionnaire.lung;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.questionnaire.LungScreening;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 肺癌问卷第17页
 */
public class QuestionnaireLungInfoPage17Activity extends BaseActivity implements View.OnClickListener{
    private Button mBtnNext;
    private RadioGroup mRgphysicalFrequency;
    /**
     * Current answer code "1" to "7". It is loaded from the stored record and then replaced by the
     * change listener, so it may be null or empty while nothing is chosen.
     */
    private String physicalFrequency;
    /**
     * Local record for this questionnaire. It is looked up once in initData and shared by the save
     * in onClick and the upload in next.
     */
    private LungScreening lungScreening;
    private int questionnaireId;
    private String patientId;
    private SharedPreferencesUtils loginPref;

    /**
     * Order matters here. initView must find the views before initData checks a button, and
     * initData restores the answer before initLister attaches the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_lung_info_page17);
        initView();
        initData();
        initLister();

    }

    private void initView() {
        mBtnNext = (Button) findViewById(R.id.btn_next_QuestionnaireLungInfoPage17Activity);
        mRgphysicalFrequency = (RadioGroup) findViewById(R.id.rg_physicalFrequency_QuestionnaireLungInfoPage17Activity);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // The patient id is read from the "loginPref" preferences. next later writes it into the
        // record as the user id.
        patientId=loginPref.getPreferencesStringByKey("patientId");
        // The id comes from the previous page's extra, or -1 if the extra is absent. The query
        // below finds the row by this id.
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        lungScreening = new Select().from(LungScreening.class).where("questionnaireId=?", questionnaireId).executeSingle();
        physicalFrequency = lungScreening.getPhysicalFrequency();

        // Only a stored code "1" to "7" restores a selection. A null, empty or other value leaves
        // the group unchecked.
        if (!TextUtils.isEmpty(physicalFrequency)) {
            switch (physicalFrequency) {
                case "1":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option1_QuestionnaireLungInfoPage17Activity);
                    break;
                case "2":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option2_QuestionnaireLungInfoPage17Activity);
                    break;
                case "3":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option3_QuestionnaireLungInfoPage17Activity);
                    break;
                case "4":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option4_QuestionnaireLungInfoPage17Activity);
                    break;
                case "5":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option5_QuestionnaireLungInfoPage17Activity);
                    break;
                case "6":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option6_QuestionnaireLungInfoPage17Activity);
                    break;
                case "7":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option7_QuestionnaireLungInfoPage17Activity);
                    break;
            }
        }
    }

    private void initLister() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        mRgphysicalFrequency.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Maps the checked button back to its code; for example, checking option 3 sets
                // "3".
                switch (checkedId) {
                    case R.id.rb_physicalFrequency_option1_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "1";
                        break;
                    case R.id.rb_physicalFrequency_option2_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "2";
                        break;
                    case R.id.rb_physicalFrequency_option3_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "3";
                        break;
                    case R.id.rb_physicalFrequency_option4_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "4";
                        break;
                    case R.id.rb_physicalFrequency_option5_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "5";
                        break;
                    case R.id.rb_physicalFrequency_option6_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "6";
                        break;
                    case R.id.rb_physicalFrequency_option7_QuestionnaireLungInfoPage17Activity:
                        physicalFrequency = "7";
                        break;
                }
            }
        });

        // A radio button's click first changes its checked state, which runs the change listener
        // above, and only then calls onClick. So onClick saves the value just chosen.
        findViewById(R.id.rb_physicalFrequency_option1_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option2_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option3_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option4_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option5_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option6_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option7_QuestionnaireLungInfoPage17Activity).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Stores only this page's answer in the local record. Clicking the already checked button
        // saves the same value again.
        lungScreening.setPhysicalFrequency(physicalFrequency);
        lungScreening.save();
    }

    private void next() {
        // The user id is set on the in-memory object just before its fields are read, so it is
        // part of the upload.
        lungScreening.setUserId(patientId);
        Map<String, String> params= new HashMap<String, String>();
        //通过反射遍历对象中的所有属性
        Field[] fields = lungScreening.getClass().getDeclaredFields();
        for (Field field:fields) { //设置该属性可操作
            field.setAccessible(true);
            try {//取得该属性的值
                // A null value is sent as "" and anything else as its string form; for example, an
                // int questionnaireId of 12345 becomes "12345".
                params.put(field.getName(),field.get(lungScreening) == null ? "" : field.get(lungScreening)+"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The token is computed from the map before it is added, so it covers every field
        // parameter but not itself.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/savaLung", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("LungInfoPage17Acti", "网络请求失败");
                ToastUtils.showShort(QuestionnaireLungInfoPage17Activity.this, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("LungInfoPage17Acti", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" counts as failure and any other value as success. A missing
                    // "state" or "msg" key throws JSONException, which the catch below reports
                    // with the same failure toast.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(QuestionnaireLungInfoPage17Activity.this, "获取信息失败");
                    } else {
                        ToastUtils.showShort(QuestionnaireLungInfoPage17Activity.this, jsonObject.getString("msg"));
                        // This action matches the filter that pages 1 and 2 register for their
                        // shared receiver. Only after sending it does this page close.
                        Intent intent = new Intent("LUNGINFOPAGE17_SUBMIT_LUNGINFOALLPAGE");
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(QuestionnaireLungInfoPage17Activity.this, "获取信息失败");

                }
            }
        });
    }

    /**
     * Closes the page without saving or submitting anything.
     */
    public void onBack(View view) {
        finish();
    }
}
