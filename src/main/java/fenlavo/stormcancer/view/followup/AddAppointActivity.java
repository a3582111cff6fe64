/*
 * Builds the form a patient uses to submit a follow-up appointment plan. It prefills name, phone
 * and address from the saved login preferences, loads the patient's doctors into a checkable list,
 * and lets the user pick a start time at least 24 hours ahead. It also collects any number of drug
 * rows. onCreate runs initView first because initData and initListener use the views it looks up.
 * Drug rows live in drugTherapyList and are written back on focus changes of a row's fields, so
 * submit clears focus before reading them. submit flattens everything into form parameters, signs
 * them with a token and posts them; on success it closes with RESULT_OK.
 */
package fenlavo.stormcancer.view.followup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zl.pickdatalibrary.pickdata.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.Doctor;
import fenlavo.stormcancer.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancer.util.DateUtils;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.widget.CommonListView;

public class AddAppointActivity extends AppCompatActivity {


    private CommonListView mCommonListView;
    // 从哪里进入
    private String from;

    /**
     * Page number sent with the doctor request; nothing here changes it, so only page 1 is
     * requested.
     */
    private int pageNo = 1;
    private SharedPreferencesUtils loginPref;
    private String patientId;

    /**
     * Replaced as a whole by the doctor response. The doctor adapter and the item click listener
     * both index it by list position. Each Doctor's checked flag is the selection state that
     * submit reads.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private DoctorAdapter mDoctorAdapter = new DoctorAdapter();
    private String patientName;
    private String projectBeginDate;
    private String tel;
    private String address;
    private String remarks;
    private String temperature;
    private String pulseRate;
    private String respiratoryRate;
    private String ache;
    private String untowardEffect;
    private String stupefacient;


    private EditText mEdtReason;
    private EditText mEdtStupefacient;
    private EditText mEdtUntowardEffect;
    private EditText mEdtAche;
    private EditText mEdtRespiratoryRate;
    private EditText mEdtPulseRate;
    private EditText mEdtTemperature;
    private EditText mEdtAddress;
    private EditText mEdtPhone;
    private TextView mEdtPatientName;


    private TextView mBtnTimePicker;
    private TimePickerView mPvTimePicker;
    private Button mBtnSubmit;

    private ListView mLvDrugTherapy;

    private DrugTherapyAdapter drugTherapyAdapter;

    /**
     * Backing list for the drug rows. initData seeds it with one blank entry. Only rows after
     * position 0 get the remove listener, so row 0, which carries the add icon, is never removed.
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();
    private TextView edtSelectDoctor;
    /**
     * Comma-joined names of the checked doctors, rebuilt on each submit. Every name is followed by
     * a comma, so checking doctors A and B gives "A,B,", and checking none gives an empty string.
     */
    private String doctorName= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appoint);
        initView();
        initData();
        initDoctorData();
        initListener();
    }

    /**
     * Requests the first page of the patient's doctors. The token is computed from the other
     * parameters and added afterwards, so it is not part of its own input.
     */
    private void initDoctorData(){

        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", pageNo + "");

        String token = MD5Utils.getToken(params);

        params.put("token", token);

        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getMyDoctor", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" means failure. Any other value counts as success, and the
                    // doctor list is read from the generalPractitioner array.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(AddAppointActivity.this, "获取信息失败");
                    }else{
                        doctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("generalPractitioner"), new TypeToken<List<Doctor>>(){}.getType());
                        // The adapter refresh goes through the handler, which runs handleMessage
                        // on the main thread. The handler was created there as a field of the
                        // activity.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    // On a malformed response the error is only printed, and doctorList keeps its
                    // previous contents.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Code 1001 is the only message handled. It tells the doctor adapter to re-read doctorList
     * after it has been replaced.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mDoctorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Reads which screen opened this one, which submit uses later, and prefills the contact fields
     * from the login preferences.
     */
    private void initData() {
        from = getIntent().getStringExtra("from");
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        patientName = loginPref.getPreferencesStringByKey("patientName");
        tel = loginPref.getPreferencesStringByKey("userMobile");
        address = loginPref.getPreferencesStringByKey("useraddress");

        mEdtPatientName.setText(patientName);
        mEdtPhone.setText(tel);
        mEdtAddress.setText(address);

        // One blank drug entry so the list starts with a single row holding the add icon.
        DrugTherapy drugTherapy = new DrugTherapy();

        drugTherapyList.add(drugTherapy);
    }

    /**
     * Looks up the views and attaches both adapters. The doctor adapter is attached before its
     * data arrives, so it shows zero rows until the handler refresh.
     */
    private void initView() {
        edtSelectDoctor = (TextView)findViewById(R.id.et_choose_according_doctor);

        mCommonListView = (CommonListView) findViewById(R.id.lv_ChooseDoctor_AppointActivity);
        mCommonListView.setAdapter(mDoctorAdapter);


        mEdtPatientName = (TextView) findViewById(R.id.edt_patientName_addappointActivity);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone_addappointActivity);
        mEdtAddress = (EditText) findViewById(R.id.edt_address_addappointActivity);
        mEdtTemperature = (EditText) findViewById(R.id.edt_temperature_addappointActivity);
        mEdtPulseRate = (EditText) findViewById(R.id.edt_pulseRate_addappointActivity);
        mEdtRespiratoryRate = (EditText) findViewById(R.id.edt_respiratoryRate_addappointActivity);
        mEdtAche = (EditText) findViewById(R.id.edt_ache_addappointActivity);
        mEdtUntowardEffect = (EditText) findViewById(R.id.edt_untowardEffect_addappointActivity);
        mEdtStupefacient = (EditText) findViewById(R.id.edt_stupefacient_addappointActivity);
        mBtnTimePicker = (TextView) findViewById(R.id.btn_projectBeginDate_addappointActivity);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_addappointActivity);
        mEdtReason = (EditText) findViewById(R.id.edt_reason_addappointActivity);
        mLvDrugTherapy = (ListView) findViewById(R.id.lv_drugTherapieList_addappointActivity);
        drugTherapyAdapter = new DrugTherapyAdapter();
        mLvDrugTherapy.setAdapter(drugTherapyAdapter);



        // Picker showing both date and time, preset to the current moment, with wheels that wrap
        // around.
        mPvTimePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);


        mPvTimePicker.setTime(new Date());
        mPvTimePicker.setCyclic(true);
        mPvTimePicker.setCancelable(true);
        mPvTimePicker.setCancelVisible(true);

    }

    private void initListener() {
        // Flips both the visible checkbox and the Doctor's flag. getView resets each checkbox from
        // the flag whenever a row is rebound, so the flag is what keeps the choice. The row's tag
        // must hold a DoctorAdapter.ViewHolder, which getView sets.
        mCommonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorAdapter.ViewHolder viewHolder = (DoctorAdapter.ViewHolder)view.getTag();
                if(viewHolder.mCheckBox.isChecked()){
                    viewHolder.mCheckBox.setChecked(false);
                    doctorList.get(position).setIsChecked(false);
                }else{
                    viewHolder.mCheckBox.setChecked(true);
                    doctorList.get(position).setIsChecked(true);
                }
            }
        });
        // Tapping the doctor field only reveals the list; it does not hide it again.
        edtSelectDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonListView.setVisibility(View.VISIBLE);
            }
        });
        mBtnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvTimePicker.show();
            }
        });

        // Accepts the picked time only if it is at least 24 hours after now. For example, at 10:30
        // now, 10:29 the next day is rejected and 10:30 the next day is accepted. Only an accepted
        // time is written to the button, and submit reads it from there.
        mPvTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Log.e("sssssssssssssssssssssss",date+"");
                // Minute-precision pattern. Formatting and parsing back through it drops seconds
                // from both times before they are compared.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                formatter.format(calendar.getTime());
                Log.e("ppppppppppppppppppppppppp", formatter.format(calendar.getTime()));
                calendar.add(Calendar.HOUR_OF_DAY, 24);
                Log.e("xxxxxxxxxxxxxxxxxxxxxxxxx",formatter.format(calendar.getTime()));
                String nextday = formatter.format(calendar.getTime());
                String selsetday = DateUtils.date2String(date, "yyyy-MM-dd HH:mm");
                Log.e("tttttttttttttttttt",nextday);
                Log.e("zzzzzzzzzzzzzzzzzz",selsetday);
                try {
                    Date next = formatter.parse(nextday);
                    Date sel = formatter.parse(selsetday);
                    // 只允许选择一天以后的时间
                    if ((sel.getTime()) >= (next.getTime())) {
                        mBtnTimePicker.setText(DateUtils.date2String(date,"yyyy-MM-dd HH:mm" ));
                    } else {
                        Toast.makeText(AddAppointActivity.this, "请选择一天以后的时间安排",Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submit();
            }
        });

    }

    /**
     * Reads every field into the activity's string fields and validates them, then builds the form
     * parameters and posts the plan.
     */
    private void submit() {
        mLvDrugTherapy.clearFocus();// 药品行失去焦点时才保存输入，提交前先保存最后输入的一行
        // Cleared first so that repeated submits do not keep appending the same names.
        doctorName = "";
        for(int i=0;i<doctorList.size();i++){
            if(doctorList.get(i).isChecked()==true){
                doctorName = doctorName+doctorList.get(i).getName()+",";
            }
        }
        Log.e("doctorName----", doctorName);

        patientName = mEdtPatientName.getText().toString().trim();
        projectBeginDate = mBtnTimePicker.getText().toString().trim();
        tel = mEdtPhone.getText().toString().trim();
        address = mEdtAddress.getText().toString().trim();
        temperature = mEdtTemperature.getText().toString().trim();
        pulseRate = mEdtPulseRate.getText().toString().trim();
        respiratoryRate = mEdtRespiratoryRate.getText().toString().trim();
        ache = mEdtAche.getText().toString().trim();
        untowardEffect = mEdtUntowardEffect.getText().toString().trim();
        stupefacient = mEdtStupefacient.getText().toString().trim();
        remarks = mEdtReason.getText().toString().trim();

        // check() returns true when a required field is missing; it has already shown the reason.
        if(check()){
            return;
        }

        Map<String, String> params = new HashMap<>();

        // These keys are always sent, even when empty. The vital-sign fields below are added only
        // when the user filled them in.
        params.put("patient.id",patientId);
        params.put("patientName", patientName);
        params.put("projectBeginDate", projectBeginDate);
        params.put("tel",tel);
        params.put("address", address);
        params.put("remarks", remarks);
        params.put("doctorNames", doctorName);
        if(!TextUtils.isEmpty(temperature)){
            params.put("temperature", temperature);
        }
        if(!TextUtils.isEmpty(pulseRate)){
            params.put("pulseRate", pulseRate);
        }
        if(!TextUtils.isEmpty(respiratoryRate)){
            params.put("respiratoryRate", respiratoryRate);
        }
        if(!TextUtils.isEmpty(ache)){
            params.put("ache", ache);
        }
        if(!TextUtils.isEmpty(untowardEffect)){
            params.put("untowardEffect", untowardEffect);
        }
        if(!TextUtils.isEmpty(stupefacient)){
            params.put("stupefacient", stupefacient);
        }

        // Drug fields are keyed by list position, so the second row's name is sent as
        // drugTherapieList[1].drugName. Empty fields are skipped, so a blank row adds no keys, and
        // later rows keep their own index.
        if(drugTherapyList!=null&&drugTherapyList.size()>0){
            for (int i = 0;i<drugTherapyList.size();i++){
                DrugTherapy drugTherapy = drugTherapyList.get(i);
                if(!TextUtils.isEmpty(drugTherapy.getDrugName())){
                    params.put("drugTherapieList["+i+"].drugName", drugTherapy.getDrugName());
                }
                if(!TextUtils.isEmpty(drugTherapy.getDrugDose())){
                    params.put("drugTherapieList["+i+"].drugDose", drugTherapy.getDrugDose());
                }
                if(!TextUtils.isEmpty(drugTherapy.getMonad())){
                    params.put("drugTherapieList["+i+"].monad", drugTherapy.getMonad());
                }
                if(!TextUtils.isEmpty(drugTherapy.getFrequency())){
                    params.put("drugTherapieList["+i+"].frequency", drugTherapy.getFrequency());
                }
            }
        }

        // Token over the final parameter set. Any key added after this line would not be covered
        // by the token.
        String token = MD5Utils.getToken(params);

        params.put("token", token);

        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/insertFollowUpPlan", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("AddAppointActivity", "网络请求失败");
                ToastUtils.showShort(AddAppointActivity.this, "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("AddAppointActivity", response);
                    JSONObject jsonObject = new JSONObject(response);

                    // Failure text is read from "message" and success text from "msg"; a missing
                    // key throws and lands in the catch.
                    if (jsonObject.getString("state").equals("0")) {
                        String message = jsonObject.getString("message");
                        ToastUtils.showShort(AddAppointActivity.this, message);
                    }else{
                        ToastUtils.showShort(AddAppointActivity.this, jsonObject.getString("msg"));

                        // The broadcast is sent only when the screen was opened from
                        // "MainIndexFragment"; every success path sets RESULT_OK for the caller.
                        if ("MainIndexFragment".equals(from)){
                            AddAppointActivity.this.sendBroadcast(new Intent("ADDAPPOINTACTIVITY_SUBMIT_MAINACTIVITY"));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Checks phone, address and start time in that order. It toasts and returns true at the first
     * empty one. Patient name and doctor choice are not checked.
     */
    private boolean check() {
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShort(AddAppointActivity.this, "电话号码不能为空");
           return true;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(AddAppointActivity.this, "地址不能为空");
            return true;
        }
        if (TextUtils.isEmpty(projectBeginDate)) {
            ToastUtils.showShort(AddAppointActivity.this, "时间不能为空");
            return true;
        }
        return false;
    }


    /**
     * Binds doctorList rows to recycled item views. The ViewHolder is stored in each view's tag.
     */
    class DoctorAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DoctorAdapter.ViewHolder viewHolder = null;
            // Inflates and caches the holder only for new views. The item click listener depends
            // on this tag being a ViewHolder.
            if(convertView == null){
                convertView = View.inflate(getApplicationContext(), R.layout.activity_choose_doctor_items,null);
                viewHolder = new DoctorAdapter.ViewHolder();
                viewHolder.ivPhotp = (ImageView) convertView.findViewById(R.id.iv_doctorImg_addApointItem);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_doctorName_addApointItem);
                viewHolder.tvPost = (TextView) convertView.findViewById(R.id.tv_doctorPost_addApointItem);
                viewHolder.mCheckBox = (CheckBox)convertView.findViewById(R.id.check_box_addApointItem);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (DoctorAdapter.ViewHolder) convertView.getTag();
            }

            Doctor doctor = doctorList.get(position);

            viewHolder.tvName.setText(doctor.getName());
            viewHolder.tvPost.setText(doctor.getPost());

            // The doctor's image path is appended to the server host, with a placeholder image
            // shown until it loads.
            UILUtils.loadImg("http://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhotp, R.mipmap.temp_doctor);
            viewHolder.mCheckBox.setChecked(doctor.isChecked());

            return convertView;
        }


         class ViewHolder {
            ImageView ivPhotp;
            TextView tvName;
            TextView tvPost;
            CheckBox mCheckBox;

        }
    }

    /**
     * Editable drug rows backed by drugTherapyList. Row 0 shows an add icon and every later row
     * shows a minus icon.
     */
    class DrugTherapyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return drugTherapyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if(convertView==null){
                convertView = View.inflate(AddAppointActivity.this, R.layout.item_drugtherapy_addappointactivity,null);
                vh = new ViewHolder();

                vh.mEdtDrugName = (EditText) convertView.findViewById(R.id.edt_drugName_item_addappointActivity);
                vh.mEdtDrugDose = (EditText) convertView.findViewById(R.id.edt_drugDose_item_addappointActivity);
                vh.mEdtMonad = (EditText) convertView.findViewById(R.id.edt_monad_item_addappointActivity);
                vh.mEdtFrequency = (EditText) convertView.findViewById(R.id.edt_frequency_item_addappointActivity);
                vh.mIvAddOrSubtract = (ImageView) convertView.findViewById(R.id.iv_add_drugtherapy_addappointactivity);
                // Each holder owns one listener of each kind. getView re-points them at whatever
                // position the recycled view now shows.
                vh.addListener = new AddListener();
                vh.subtractListener = new SubtractListener();
                vh.inputListener = new InputListener();

                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }

            // Both branches set the icon and the listener, because a recycled view may move
            // between position 0 and a later position.
            if(position==0){
                vh.mIvAddOrSubtract.setImageResource(R.mipmap.btn_add_drugtherapy_addappointactivity);
                vh.mIvAddOrSubtract.setOnClickListener(vh.addListener);
            }else{
                vh.mIvAddOrSubtract.setImageResource(R.mipmap.btn_minus_drugtherapy_addappointactivity);
                vh.subtractListener.setNo(position);
                vh.mIvAddOrSubtract.setOnClickListener(vh.subtractListener);
            }
            vh.mEdtDrugName.setText(drugTherapyList.get(position).getDrugName());// 复用的行显示本行已保存的输入
            vh.mEdtDrugDose.setText(drugTherapyList.get(position).getDrugDose());
            vh.mEdtMonad.setText(drugTherapyList.get(position).getMonad());
            vh.mEdtFrequency.setText(drugTherapyList.get(position).getFrequency());
            // Rebinding the position and holder each time makes focus-change saves land in the
            // entry this view currently displays.
            vh.inputListener.setNo(position);
            vh.inputListener.setVh(vh);
            vh.mEdtDrugName.setOnFocusChangeListener(vh.inputListener);
            vh.mEdtDrugDose.setOnFocusChangeListener(vh.inputListener);
            vh.mEdtMonad.setOnFocusChangeListener(vh.inputListener);
            vh.mEdtFrequency.setOnFocusChangeListener(vh.inputListener);

        return convertView;
        }

        class ViewHolder{
            private TextView mEdtDrugName;
            private TextView mEdtDrugDose;
            private TextView mEdtMonad;
            private TextView mEdtFrequency;
            private ImageView mIvAddOrSubtract;
            private AddListener addListener;
            private SubtractListener subtractListener;
            private InputListener inputListener;
        }
        /**
         * Appends a blank entry; the refresh renders it as a new row with a minus icon.
         */
        class AddListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {
                drugTherapyList.add(new DrugTherapy());
                drugTherapyAdapter.notifyDataSetChanged();
            }
        }
        /**
         * Removes the entry at the stored position. Entries after it shift down by one and get
         * their new positions when the refresh rebinds their views.
         */
        class SubtractListener implements View.OnClickListener{
            private int no;
            @Override
            public void onClick(View v) {
                mLvDrugTherapy.clearFocus();// 先按原行号保存正在输入的一行，再删除
                drugTherapyList.remove(no);
                drugTherapyAdapter.notifyDataSetChanged();
            }

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }
        }
        /**
         * Fires on both gaining and losing focus in any of a row's four fields. Each time it
         * copies all four trimmed texts into the entry at no.
         */
        class InputListener implements View.OnFocusChangeListener{
            private int no;
            private ViewHolder vh;
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                drugTherapyList.get(no).setDrugName(vh.mEdtDrugName.getText().toString().trim());
                drugTherapyList.get(no).setDrugDose(vh.mEdtDrugDose.getText().toString().trim());
                drugTherapyList.get(no).setMonad(vh.mEdtMonad.getText().toString().trim());
                drugTherapyList.get(no).setFrequency(vh.mEdtFrequency.getText().toString().trim());
            }

            public int getNo() {
                return no;
            }

            public void setNo(int no) {
                this.no = no;
            }

            public ViewHolder getVh() {
                return vh;
            }

            public void setVh(ViewHolder vh) {
                this.vh = vh;
            }
        }
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onBack(View v){
        finish();
    }
}
