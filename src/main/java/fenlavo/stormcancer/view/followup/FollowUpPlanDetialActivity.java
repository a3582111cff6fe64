/*
 * Shows one follow-up appointment's details, including patient data, vital signs, status and a
 * list of drug treatments. initData reads the plan id from the launching intent and posts a
 * token-signed request. It then parses the JSON reply into the followUpPlan field and sends
 * message 1001 to the handler. The handler fills the text views from that shared field and
 * attaches DrugTherapyAdapter. The adapter reads the drugTherapyList field at the time the
 * ListView asks for rows.
 */
package fenlavo.stormcancer.view.followup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.FollowUpPlan;
import fenlavo.stormcancer.entity.followupplanchild.DrugTherapy;
import fenlavo.stormcancer.util.BaseActivity;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 随访预约详情
 */

public class FollowUpPlanDetialActivity extends BaseActivity {


    /**
     * Read from the intent extra "followUpPlanId" in initData; it is null when the launcher did
     * not supply it.
     */
    private String followUpPlanId;

    private TextView mTvAddress;
    private TextView mTvPhone;
    private TextView mTvName;
    private TextView mTvState;
    private TextView mTvProjectBeginDate;
    private TextView mTvTemperature;
    private TextView mTvPulseRate;
    private TextView mTvRespiratoryRate;
    private TextView mTvAche;
    private TextView mTvUntowardEffect;
    private TextView mTvStupefacient;
    private ListView mLvDrugTherapy;
    private DrugTherapyAdapter drugTherapyAdapter;
    /**
     * Starts as an empty list and is replaced by the plan's own list in the handler. The adapter
     * is only attached when that replacement is non-null and non-empty, so getCount never sees a
     * null list.
     */
    private List<DrugTherapy> drugTherapyList = new ArrayList<>();

    /**
     * Written by the response callback and read by the handler; it stays null until a reply with a
     * non-"0" state has been parsed.
     */
    protected FollowUpPlan followUpPlan;
    private TextView mTvRemarks;

    /**
     * 随访预约详情
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches the content view.
        setContentView(R.layout.activity_follow_up_plan_detial);
        initView();
        // Runs after initView so that every view field is already bound when the handler later
        // writes to them.
        initData();

    }

    private void initView() {
        mTvAddress = (TextView) findViewById(R.id.tv_address_FollowUpPlanDetialActivity);
        mTvPhone = (TextView) findViewById(R.id.tv_tel_FollowUpPlanDetialActivity);
        mTvName = (TextView) findViewById(R.id.tv_Name_FollowUpPlanDetialActivity);
        mTvState = (TextView) findViewById(R.id.tv_state_FollowUpPlanDetialActivity);
        mTvProjectBeginDate = (TextView) findViewById(R.id.tv_projectBeginDate_FollowUpPlanDetialActivity);
        mTvTemperature = (TextView) findViewById(R.id.tv_temperature_FollowUpPlanDetialActivity);
        mTvPulseRate = (TextView) findViewById(R.id.tv_pulseRate_FollowUpPlanDetialActivity);
        mTvRespiratoryRate = (TextView) findViewById(R.id.tv_respiratoryRate_FollowUpPlanDetialActivity);
        mTvAche = (TextView) findViewById(R.id.tv_ache_FollowUpPlanDetialActivity);
        mTvUntowardEffect = (TextView) findViewById(R.id.tv_untowardEffect_FollowUpPlanDetialActivity);
        mTvStupefacient = (TextView) findViewById(R.id.tv_stupefacient_FollowUpPlanDetialActivity);
        mLvDrugTherapy = (ListView) findViewById(R.id.lv_drugTherapieList_FollowUpPlanDetialActivity);
        mTvRemarks = (TextView) findViewById(R.id.tv_reason_FollowUpPlanDetialActivity);
    }

    protected void initData() {
        followUpPlanId = getIntent().getStringExtra("followUpPlanId");

        Map<String, String> params = new HashMap<>();
        params.put("followUpPlanId", followUpPlanId);
        // The token is computed over a map that holds only followUpPlanId and is added afterwards,
        // so it is not part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getFollowUpPlan", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only logged, so the screen keeps the layout's default texts.
                Log.e("FollowUpPlanDetialActi", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpPlanDetialActi", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "state" key throws JSONException, which is caught below. "0" shows
                    // a failure toast, and any other value is treated as success.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpPlanDetialActivity.this, "获取信息失败");
                    } else {

                        // The plan arrives as a nested JSON string under "followUpPlan" and is
                        // mapped onto the FollowUpPlan entity by Gson.
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"), FollowUpPlan.class);

                        Log.e("followUpPlan", "followUpPlan=" + followUpPlan.toString());

                        // View updates are handed to the handler instead of being done here. The
                        // code 1001 must match the case in handleMessage, or the message is
                        // ignored.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, and nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 返回按钮
     */
    public void onBack(View v) {
        finish();
    }


    /**
     * 异步handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mTvName.setText(followUpPlan.getPatient().getName());
                    mTvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
                    mTvAddress.setText(followUpPlan.getAddress());
                    mTvPhone.setText(followUpPlan.getTel());
                    mTvRemarks.setText(followUpPlan.getRemarks());
                    mTvTemperature.setText("体温(T) °C：" + followUpPlan.getTemperature());
                    mTvPulseRate.setText("脉率(P) 次/min：" + followUpPlan.getPulseRate());
                    mTvRespiratoryRate.setText("呼吸频率(R) 次/min：" + followUpPlan.getRespiratoryRate());
                    mTvAche.setText(followUpPlan.getAche());
                    mTvUntowardEffect.setText(followUpPlan.getUntowardEffect());
                    mTvStupefacient.setText(followUpPlan.getStupefacient());


                    // Overwrites the initial empty list. The adapter created below reads this
                    // field, not a copy.
                    drugTherapyList = followUpPlan.getDrugTherapieList();

                    if (drugTherapyList != null) {
                        if (drugTherapyList.size() > 0) {
                            drugTherapyAdapter = new DrugTherapyAdapter();
                            mLvDrugTherapy.setAdapter(drugTherapyAdapter);
                        }
                    }

                    // For type "2" the plan's own phone and address, set above, are replaced by
                    // the patient's mobile and address.
                    if ("2".equals(followUpPlan.getType())) {
                        mTvPhone.setText(followUpPlan.getPatient().getMobile());
                        mTvAddress.setText(followUpPlan.getPatient().getAddress());

                    }

                    // Maps the state code to a label. "0" depends on the type, "1" and "2" share
                    // one label, "3" is completed, and "4" to "6" share the failure label. Any
                    // other code falls through to the same label as a state "0" plan whose type is
                    // not "2".
                    switch (followUpPlan.getState()) {
                        case "0":
                            Log.e("ppppppppppppp",String.valueOf(followUpPlan.getType()));
                            if ("2".equals(followUpPlan.getType())) {
                                mTvState.setText(" 医生预约 ");
                                mTvPhone.setText(followUpPlan.getPatient().getMobile());
                                mTvAddress.setText(followUpPlan.getPatient().getAddress());
                            } else {
                                mTvState.setText(" 预约中 ");
                            }
                            break;
                        case "1":
                            mTvState.setText(" 预约成功 ");
                            break;
                        case "2":
                            mTvState.setText(" 预约成功 ");
                            break;
                        case "3":
                            mTvState.setText(" 已完成 ");
                            break;
                        case "4":
                            mTvState.setText(" 预约失败 ");
                            break;
                        case "5":
                            mTvState.setText(" 预约失败 ");
                            break;
                        case "6":
                            mTvState.setText(" 预约失败 ");
                            break;
                        default:
                            mTvState.setText(" 预约中 ");
                            break;


                    }
                    break;
            }
        }
    };

    /**
     * drugTherapyList适配器类
     */
    class DrugTherapyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so the count follows whatever list the handler last
            // assigned.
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
            // A fresh row is inflated only when the ListView has no recycled view to offer. Its
            // four TextViews are cached in a ViewHolder stored as the view's tag, so later reuses
            // skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(FollowUpPlanDetialActivity.this, R.layout.item_drugtherapy_followupdetialactivity, null);
                vh = new ViewHolder();
                vh.mEdtDrugName = (TextView) convertView.findViewById(R.id.tv_drugName_item_followupdetialactivity);
                vh.mEdtDrugDose = (TextView) convertView.findViewById(R.id.tv_drugDose_item_followupdetialactivity);
                vh.mEdtMonad = (TextView) convertView.findViewById(R.id.tv_monad_item_followupdetialactivity);
                vh.mEdtFrequency = (TextView) convertView.findViewById(R.id.tv_frequency_item_followupdetialactivity);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            DrugTherapy drugTherapy = drugTherapyList.get(position);

            // A null entry skips every setText, leaving the row's text views as they were.
            if (drugTherapy != null) {
                vh.mEdtDrugName.setText(drugTherapy.getDrugName());
                vh.mEdtDrugDose.setText(drugTherapy.getDrugDose());
                vh.mEdtMonad.setText(drugTherapy.getMonad());
                vh.mEdtFrequency.setText(drugTherapy.getFrequency());

            }

            return convertView;
        }

        /**
         * Holds the four text views of one row: name, dose, the monad field and frequency.
         */
        class ViewHolder {
            private TextView mEdtDrugName;
            private TextView mEdtDrugDose;
            private TextView mEdtMonad;
            private TextView mEdtFrequency;

        }

    }
}
