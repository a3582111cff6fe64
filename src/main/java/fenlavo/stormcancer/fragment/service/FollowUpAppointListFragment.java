/*
 * Lists the logged-in patient's follow-up plans in a pull-to-refresh list that pages through a
 * server endpoint. initData posts patientId, pageNo and a token from MD5Utils for page 1 and
 * replaces followUpPlanList; loadMoreData requests the next page and appends to that list. Both
 * pass the result to the handler, which shows or hides the add-appointment bar, ends the refresh
 * animation and has FollowUpPlanAdapter redraw rows from the shared list. initView must run before
 * initData and initListener, and the list reloads on start, on pull-down and after
 * AddAppointActivity returns a result other than cancelled.
 */
package fenlavo.stormcancer.fragment.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.entity.FollowUpPlan;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.view.followup.AddAppointActivity;
import fenlavo.stormcancer.view.followup.FollowUpPlanDetialActivity;
import fenlavo.stormcancer.view.followup.FollowUpServiceRecordDetialActivity;

/**
 * @describe 随访预约列表Fragement,fragment_follow_up_appoint.xml
 */

public class FollowUpAppointListFragment extends Fragment {

    /**
     * Used as the request code for startActivityForResult on AddAppointActivity, and matched
     * against requestCode in onActivityResult.
     */
    private static final int RESULTCODE_ADDAPPOINTACIVITY = 101;
    private View inflate;
    private LinearLayout mLiLaAddApoint;
    private RelativeLayout mRelaAddApoint;
    private Button mBtnAddApoint;
    private PullToRefreshListView mLvFollowUpPlans;
    private SharedPreferencesUtils loginPref;
    private String patientId;
    /**
     * Shared by the network callbacks, the handler, the adapter and the item click listener;
     * initData swaps in a new list, while loadMoreData adds to the current one.
     */
    private List<FollowUpPlan> followUpPlanList = new ArrayList<>();
    private ListView mListView;
    /**
     * The adapter reads the outer followUpPlanList field on every call, so a list swapped in by
     * initData is picked up at the next notifyDataSetChanged.
     */
    private FollowUpPlanAdapter followUpPlanAdapter = new FollowUpPlanAdapter();
    /**
     * One-based page sent to the server. Pull-up raises it before the request, and every failure
     * path in loadMoreData lowers it again: page 2 loaded, pull-up makes 3, an error returns it to
     * 2, and the next pull-up asks for 3 again.
     */
    private int pageNo = 1;
    FollowUpPlan followUpPlan = new FollowUpPlan();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_follow_up_appoint, null);
        // initView has to come first, because initData's callbacks and initListener use the views
        // it looks up.
        initView();
        initData();
        initListener();
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 each time the fragment starts, including on return from the detail or add
        // screens, so the list matches the server at that moment.
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, so backing out of AddAppointActivity
        // skips the reload, while RESULT_OK (-1) or any other code triggers it.
        if (resultCode != 0) {
            switch (requestCode) {
                case RESULTCODE_ADDAPPOINTACIVITY:
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        mLiLaAddApoint = (LinearLayout) inflate.findViewById(R.id.lila_addAppoint_FollowUpAppointFragment);
        mRelaAddApoint = (RelativeLayout) inflate.findViewById(R.id.rela_addAppoint_FollowUpAppointFragment);
        mBtnAddApoint = (Button) inflate.findViewById(R.id.btn_addAppoint_FollowUpAppointFragment);
        mLvFollowUpPlans = (PullToRefreshListView) inflate.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment);
        // BOTH turns on pull-down and pull-up; initListener maps them to a page-1 reload and a
        // next-page load.
        mLvFollowUpPlans.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter, the empty view and the item click listener are attached to this inner
        // ListView, not to the pull-to-refresh wrapper.
        mListView = mLvFollowUpPlans.getRefreshableView();

        mListView.setAdapter(followUpPlanAdapter);

        // While the adapter count is 0, the ListView shows mRelaAddApoint in place of the rows, so
        // an empty list still offers a way to add an appointment.
        mListView.setEmptyView(mRelaAddApoint);

    }

    private void initData() {
        pageNo = 1;// 重新加载第一页：上拉加载过后回到本页也一样
        // The patient id is read again from the "loginPref" preferences on each reload, and
        // getActivity() must be non-null, so the fragment has to be attached when this runs.
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", pageNo + "");
        // The token is computed from the map while it holds only patientId and pageNo; the token
        // entry is added afterwards, so it is not part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getFollowUpPlanList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpAppointListFrag", "网络请求失败");
                // Ends the pull animation on failure, since the handler, which normally does this,
                // is never reached on this path.
                mLvFollowUpPlans.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpAppointListFrag", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a state of "0" counts as failure; any other value is treated as success
                    // and the followUpPlanList array is parsed.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvFollowUpPlans.onRefreshComplete();
                    } else {
                        // 列表
                        followUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList"),
                                new TypeToken<List<FollowUpPlan>>() {
                                }.getType());

                        Log.e("长度", followUpPlanList.size() + "");

                        for (int i = 0; i < followUpPlanList.size(); i++) {
                            Log.e("iiiiiiiiiiiiiiiiiiiiii", followUpPlanList.get(i).getPatient().getName());
                        }

                        // The list view is updated through the handler instead of here; 1001 tags
                        // a page-1 result, and loadMoreData posts 1002.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvFollowUpPlans.onRefreshComplete();
                }
            }
        });
    }

    private void initListener() {
        // Both the bar and the button start AddAppointActivity with the same request code, so
        // either one leads to the reload in onActivityResult.
        mLiLaAddApoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddAppointActivity.class);
                startActivityForResult(intent, RESULTCODE_ADDAPPOINTACIVITY);
            }
        });
        mBtnAddApoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddAppointActivity.class);
                startActivityForResult(intent, RESULTCODE_ADDAPPOINTACIVITY);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so with one header, tapping position 1
                // maps to index 0 of followUpPlanList.
                position = position - mListView.getHeaderViewsCount();
                Log.e("test", position + "," + "容器：" + followUpPlanList.size());
                if (followUpPlanList.get(position).getState().equals("3")) {// 只有服务完成的计划才能看到服务记录
                    Intent intent2 = new Intent(getActivity(), FollowUpServiceRecordDetialActivity.class);
                    // Both branches pass the plan's id under the key "followUpPlanId"; only the
                    // target activity differs.
                    intent2.putExtra("followUpPlanId", followUpPlanList.get(position).getId());
                    startActivity(intent2);
                } else {
                    Intent intent = new Intent(getActivity(), FollowUpPlanDetialActivity.class);
                    intent.putExtra("followUpPlanId", followUpPlanList.get(position).getId());
                    startActivity(intent);
                }

            }
        });

        mLvFollowUpPlans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, so rows added by earlier pull-ups are
                // dropped when initData swaps in the new list.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the call because loadMoreData reads pageNo when it builds its
                // parameters.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Created without a Looper argument, so it runs handleMessage on the thread that constructed
     * the fragment. Both message codes have the same effect; they differ only in which load posted
     * them.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // With no plans, the bar is hidden and only the empty view set in initView
                    // offers the add action; with any plans, the bar is shown.
                    if (followUpPlanList.isEmpty()) {
                        mLiLaAddApoint.setVisibility(View.GONE);
                    } else {
                        mLiLaAddApoint.setVisibility(View.VISIBLE);
                    }

                    // Runs before notifyDataSetChanged so the pull indicator stops even when the
                    // new page added no rows.
                    mLvFollowUpPlans.onRefreshComplete();
                    followUpPlanAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    if (followUpPlanList.isEmpty()) {
                        mLiLaAddApoint.setVisibility(View.GONE);
                    } else {
                        mLiLaAddApoint.setVisibility(View.VISIBLE);
                    }

                    mLvFollowUpPlans.onRefreshComplete();
                    followUpPlanAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Uses the patientId cached by the last initData call instead of reading preferences again, so
     * initData must have run at least once.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", pageNo + "");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getFollowUpPlanList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpAppointListFrag", "网络请求失败");
                // Undoes the increment from onPullUpToRefresh so the next pull-up requests the
                // same page again.
                pageNo--;
                mLvFollowUpPlans.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpAppointListFrag", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvFollowUpPlans.onRefreshComplete();
                    } else {

                        List<FollowUpPlan> moreFollowUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList"),
                                new TypeToken<List<FollowUpPlan>>() {
                                }.getType());
                        // The new page's rows go after those already loaded, in the order the
                        // server sent them.
                        followUpPlanList.addAll(moreFollowUpPlanList);

                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvFollowUpPlans.onRefreshComplete();
                }
            }
        });
    }

    /**
     * getCount comes straight from followUpPlanList. Because getItem returns null and getItemId
     * returns 0, the click listener reads followUpPlanList directly instead of going through the
     * adapter.
     */
    class FollowUpPlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return followUpPlanList.size();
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
            ViewHolder viewHolder;
            // The row is inflated and its eight text views looked up only when no recycled row is
            // passed in; otherwise the holder stored in the row's tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_followupplans_followupappointfragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tvProjectBeginDate = (TextView) convertView.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
                viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state_followupPlanItem_followupAppointFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
                viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
                viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
                viewHolder.tvMarks = (TextView) convertView.findViewById(R.id.tv_remarks_followupPlanItem_followupAppointFragment);
                viewHolder.tvMode = (TextView) convertView.findViewById(R.id.tv_mode_followupPlanItem_followupAppointFragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so any text or visibility that a branch below leaves unset keeps
            // its value from the plan the row last showed. For this reason, each numbered state
            // case sets tvMarks and tvMode visibility explicitly.
            FollowUpPlan followUpPlan = followUpPlanList.get(position);
            viewHolder.tvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());

            // TextUtils.isEmpty is true for both null and "", so in either case the doctor's
            // mobile is shown instead of the plan's tel.
            if (TextUtils.isEmpty(followUpPlan.getTel())) {
                viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getDoctor().getMobile());
            } else {
                viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getTel());
            }

            viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getAddress());
            // The reason row appears only when getResuose has text, and the same check hides it
            // again when a recycled row is reused.
            if (TextUtils.isEmpty(followUpPlan.getResuose())) {
                viewHolder.tvReason.setVisibility(View.GONE);
            } else {
                viewHolder.tvReason.setVisibility(View.VISIBLE);
                viewHolder.tvReason.setText("失败原因：" + followUpPlan.getResuose());
            }

            // 如果二级类型是医生预约,地址就显示病人的地址
            if ("2".equals(followUpPlan.getType())) {
                viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getPatient().getAddress());
            }
            // The branches below run after the generic phone and address text set above and can
            // overwrite it. For example, state "0" of a non-doctor type replaces the phone with
            // "暂无".
            switch (followUpPlan.getState()) {
                case "0":// 预约中
                    // A pending request that is not of type "2" has no confirmed doctor, so the
                    // name line shows a waiting message and the address is reset to the plan's
                    // own.
                    if (!"2".equals(followUpPlan.getType())) {// 不是医生预约
                        viewHolder.tvState.setText(" 预约中 ");
                        viewHolder.tvName.setText("等待医生确认");
                        viewHolder.tvPhone.setText("暂无");
                        viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getAddress());
                        viewHolder.tvMarks.setVisibility(View.VISIBLE);
                        viewHolder.tvMarks.setText("预约原因：" + followUpPlan.getRemarks());
                        viewHolder.tvMode.setVisibility(View.GONE);
                    } else {
                        viewHolder.tvState.setText(" 医生预约 ");
                        viewHolder.tvName.setText("姓名：" + followUpPlan.getDoctor().getName());
                        viewHolder.tvMarks.setVisibility(View.GONE);
                        viewHolder.tvMode.setVisibility(View.GONE);
                    }
                    // Each state group uses its own badge drawable: appointing for "0" and unknown
                    // states, success for "1" and "2", finish for "3", and failed for "4" to "6".
                    viewHolder.tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_appointing_followupplan_item_followupappointlist_fragment));
                    break;
                case "1":// 预约成功
                // "1" falls through to "2", so both render as a successful booking.
                case "2":// 预约成功
                    if ("2".equals(followUpPlan.getType())) {// 如果二级类型是医生预约
                        viewHolder.tvState.setText("医生预约成功 ");
                        viewHolder.tvName.setText("姓名：" + followUpPlan.getDoctor().getName());
                        viewHolder.tvMarks.setVisibility(View.GONE);
                        viewHolder.tvMode.setVisibility(View.GONE);
                        viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getDoctor().getMobile());
                    } else {
                        viewHolder.tvState.setText("预约成功 ");
                        viewHolder.tvName.setText("姓名：" + followUpPlan.getDoctor().getName());
                        viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getDoctor().getMobile());
                        viewHolder.tvMarks.setVisibility(View.VISIBLE);
                        viewHolder.tvMode.setVisibility(View.VISIBLE);
                        // The way value is followed by the literal suffix "随访".
                        viewHolder.tvMode.setText("随访方式：" + followUpPlan.getWay() + "随访");
                        viewHolder.tvMarks.setText("预约原因：" + followUpPlan.getRemarks());
                    }
                    viewHolder.tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_success_followupplan_item_followupappointlist_fragment));
                    break;
                case "3":// 已完成
                    viewHolder.tvState.setText(" 已完成 ");
                    viewHolder.tvName.setText("姓名：" + followUpPlan.getDoctor().getName());
                    viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getDoctor().getMobile());
                    viewHolder.tvMarks.setVisibility(View.GONE);
                    viewHolder.tvMode.setVisibility(View.VISIBLE);
                    viewHolder.tvMode.setText("随访方式：" + followUpPlan.getWay() + "随访");
                    viewHolder.tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_finish_followupplan_item_followupappointlist_fragment));
                    break;
                case "4":// 预约失败
                // "5" and "6" fall through into the same failure rendering as "4".
                case "5":
                case "6":
                    viewHolder.tvState.setText(" 预约失败 ");
                    viewHolder.tvName.setText("姓名：" + followUpPlan.getDoctor().getName());
                    viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getDoctor().getMobile());
                    viewHolder.tvMarks.setVisibility(View.GONE);
                    viewHolder.tvMode.setVisibility(View.GONE);
                    viewHolder.tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_failed_followupplan_item_followupappointlist_fragment));
                    break;
                // An unrecognised state sets only the badge text and background, so the name,
                // phone, marks and mode lines keep whatever earlier code or the recycled row left
                // there.
                default:
                    viewHolder.tvState.setText(" 预约中 ");
                    viewHolder.tvState.setBackgroundDrawable(getResources().getDrawable(R.drawable.tv_appointing_followupplan_item_followupappointlist_fragment));
                    break;
            }
            return convertView;
        }

        /**
         * Keeps the eight looked-up text views in the row's tag, so findViewById runs once per
         * inflated row and not on every bind.
         */
        class ViewHolder {
            TextView tvProjectBeginDate;
            TextView tvState;
            TextView tvName;
            TextView tvPhone;
            TextView tvAdress;
            TextView tvReason;
            TextView tvMarks;
            TextView tvMode;
        }
    }

}
