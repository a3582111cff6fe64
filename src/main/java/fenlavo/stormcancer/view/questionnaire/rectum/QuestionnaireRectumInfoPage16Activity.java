/*
 * Shows the sixteenth and last page of the rectal screening questionnaire, which asks how often
 * the user does physical activity (coded "1" to "7"), and then submits the whole questionnaire. On
 * startup it loads the local RectumScreening row by the questionnaireId extra and restores any
 * earlier answer. Each radio click first updates physicalFrequency through the group listener,
 * then saves the row through onClick. The next button copies every declared field of the entity
 * into a string map, adds an MD5 token and posts the map asynchronously. On success it sends the
 * broadcast that page one registered for, then finishes.
 */
package fenlavo.stormcancer.view.questionnaire.rectum;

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
import fenlavo.stormcancer.entity.questionnaire.RectumScreening;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 直肠问卷调查第16页：体育活动频率
 */

public class QuestionnaireRectumInfoPage16Activity extends BaseActivity implements View.OnClickListener {
    private Button mBtnNext;
    private RadioGroup mRgphysicalFrequency;
    private String patientId;
    /**
     * Holds the code "1" to "7" for the chosen option, or whatever the loaded row held; null or
     * empty means the question has not been answered yet.
     */
    private String physicalFrequency; //体育活动频率
    /**
     * Stays at -1 when the extra is missing, and that value is then used as-is in the query.
     */
    private int questionnaireId;
    /**
     * The single local row that all pages share through questionnaireId; every save here writes
     * the answer back into that row.
     */
    private RectumScreening rectumScreening;
    private SharedPreferencesUtils loginPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_rectum_info_page16);
        // initView must run first because initData checks radio buttons; initData runs before
        // initLister, so restoring a saved answer through check() does not fire the change
        // listener.
        initView();
        initData();
        initLister();
    }

    private void initView() {
        mBtnNext = (Button) findViewById(R.id.btn_next_QuestionnaireRectumInfoPage16Activity);
        mRgphysicalFrequency = (RadioGroup) findViewById(R.id.rg_physicalFrequency_QuestionnaireRectumInfoPage16Activity);
    }

    private void initData() {
        // patientId comes from the "loginPref" preferences and is written into the entity as
        // userId only when the form is submitted.
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        //获取从上一页传过来的调查问卷Id
        questionnaireId = getIntent().getIntExtra("questionnaireId", -1);
        //根据调查问卷Id查询出对应的记录
        rectumScreening = new Select()
                .from(RectumScreening.class)
                .where("questionnaireId=?", questionnaireId)
                .executeSingle();
        // The code expects a row to exist for this id, namely the one page one saved before
        // opening the next page.
        physicalFrequency = rectumScreening.getPhysicalFrequency();
        //根据用户之前有没有填写的东西，决定时候要加载上次的记录
        if (!TextUtils.isEmpty(physicalFrequency)) {
            // A stored value outside "1" to "7" leaves the group unchecked, but physicalFrequency
            // keeps that value.
            switch (physicalFrequency) {
                case "1":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option1_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "2":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option2_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "3":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option3_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "4":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option4_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "5":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option5_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "6":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option6_QuestionnaireRectumInfoPage16Activity);
                    break;
                case "7":
                    mRgphysicalFrequency.check(R.id.rb_physicalFrequency_option7_QuestionnaireRectumInfoPage16Activity);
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
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to its answer code; for example, option 3 sets "3". The
                // change is only saved when onClick runs.
                switch (checkedId) {
                    case R.id.rb_physicalFrequency_option1_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "1";
                        break;
                    case R.id.rb_physicalFrequency_option2_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "2";
                        break;
                    case R.id.rb_physicalFrequency_option3_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "3";
                        break;
                    case R.id.rb_physicalFrequency_option4_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "4";
                        break;
                    case R.id.rb_physicalFrequency_option5_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "5";
                        break;
                    case R.id.rb_physicalFrequency_option6_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "6";
                        break;
                    case R.id.rb_physicalFrequency_option7_QuestionnaireRectumInfoPage16Activity:
                        physicalFrequency = "7";
                        break;
                }
            }
        });
        //给单选按钮设置点击事件，每点击一次，就保存当前的选择
        findViewById(R.id.rb_physicalFrequency_option1_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option2_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option3_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option4_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option5_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option6_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
        findViewById(R.id.rb_physicalFrequency_option7_QuestionnaireRectumInfoPage16Activity).setOnClickListener(this);
    }

    /**
     * Every radio button shares this handler. A RadioButton toggles its checked state before it
     * calls its click listener, so onCheckedChanged has already updated physicalFrequency when
     * this saves. The answer therefore persists even if the user leaves without pressing next.
     */
    @Override
    public void onClick(View v) {
        rectumScreening.setPhysicalFrequency(physicalFrequency);
        rectumScreening.save();
    }

    /**
     * 下一步操作，先把所有字段填充好，传给接口
     */
    private void next() {
        //设置用户id
        rectumScreening.setUserId(patientId);
        //先将属性组装成一个Map集合
        Map<String, String> params = new HashMap<>();
        //先获取它的Class对象，之后是为了获取它属性的Field（属性），方便它属性的get和set方法
        Class c = rectumScreening.getClass();
        //获取它的属性
        Field[] fields = c.getDeclaredFields();
        // getDeclaredFields returns only the fields declared in RectumScreening itself, not
        // inherited ones. Each field name becomes a request parameter name.
        for (Field f : fields) {
            //首先设置这个属性可读写
            f.setAccessible(true);
            //添加属性名及对应的值到Map集合中
            try {
                // A null field becomes "". Any other value is turned into a string by
                // concatenation, so an int questionnaireId of 12345 becomes "12345".
                params.put(f.getName(), f.get(rectumScreening) == null ? "" : f.get(rectumScreening) + "");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The token is computed from the map before the "token" key is added, so the token is not
        // part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        //调用接口
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/savaRectum", params,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // On a network failure the page stays open with its data saved, so the
                        // user can press next again.
                        Log.e("RectumInfoPage16cti","网络请求失败");
                        ToastUtils.showShort(QuestionnaireRectumInfoPage16Activity.this, "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("RectumInfoPage16Acti",response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a "state" of "0" counts as failure; any other value is treated
                            // as success. A missing key makes getString throw, which the catch
                            // below reports as a failure.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(QuestionnaireRectumInfoPage16Activity.this, "获取信息失败");
                            } else {
                                ToastUtils.showShort(QuestionnaireRectumInfoPage16Activity.this, jsonObject.getString("msg"));
                                //发送广播，关闭所有的问卷填写页面，包括当前页面
                                Intent intent = new Intent("RECTUMINFOPAGE16_SUBMIT_RECTUMINFOALLPAGE");
                                // The action string must match the IntentFilter that page one
                                // registers, or no receiver gets the broadcast.
                                sendBroadcast(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShort(QuestionnaireRectumInfoPage16Activity.this, "获取信息失败");
                        }
                    }
                }
        );
    }

    /**
     * Closes the page without submitting; answers already saved through onClick stay in the local
     * row.
     */
    public void onBack(View view) {
        finish();
    }

}
