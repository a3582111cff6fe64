/*
 * Shows the logged-in patient's follow-up records in a pull-to-refresh list that pages through the
 * myFollowUpRecord endpoint, and opens a record's detail screen when a row is tapped. Page 1 is
 * loaded when the view is created and again in every onStart. A pull down reloads page 1 and
 * replaces the list, while a pull up fetches the next page and appends it. Response callbacks
 * update followUpRecordList and post a message to handler, which ends the refresh and redraws the
 * list. followUpRecordList and pageNo are shared by the loaders, the listeners and the adapter.
 */
package fenlavo.stormcancer.fragment.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import fenlavo.stormcancer.entity.FollowUpRecord;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.view.followup.FollowUpRecordDetialActivity;

public class FollowUpReportFragment extends Fragment {

    private View inflate;
    private PullToRefreshListView mLvFollowUpRecords;
    /**
     * Backing data for the adapter and the item-click lookup. A page-1 load replaces the list
     * object and later pages are appended to it.
     */
    private List<FollowUpRecord> followUpRecordList = new ArrayList<FollowUpRecord>();
    /**
     * Created with the fragment so initView can bind it before any data arrives.
     */
    private FollowUpRecordAdapter followUpRecordAdapter = new FollowUpRecordAdapter();
    private SharedPreferencesUtils loginPref;
    private String patientId;
    /**
     * One-based page index sent with each request. It is reset to 1 on reload, raised on pull up
     * and lowered again when a pull-up page fails.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_follow_up_report, null);
        initView();
        initData();
        initListener();
        return inflate;
    }
    /**
     * Runs after onCreateView the first time the fragment is shown, and again whenever it becomes
     * started, for example on return from the detail screen. Resetting to page 1 makes that reload
     * replace the list with fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        pageNo = 1;
        initData();
    }

    private void initView() {
        mLvFollowUpRecords = (PullToRefreshListView) inflate.findViewById(R.id.lv_followupPlans_FollowUpReportFragment);
        mLvFollowUpRecords.setMode(PullToRefreshBase.Mode.BOTH);
        mLvFollowUpRecords.setAdapter(followUpRecordAdapter);
    }

    /**
     * Fetches page pageNo and replaces followUpRecordList with it. It also reads patientId from
     * the loginPref preferences, which loadMoreData relies on, so this must have run before any
     * pull up.
     */
    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", getActivity().MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        // The token is derived only from patientId and pageNo, since it is generated before the
        // token entry is added to the map.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        String url = "http://203.0.113.10:7070/stormcancer/api/myFollowUpRecord";
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpAppointListFrag", "网络请求失败");
                // A network failure just ends the refresh and leaves the current rows in place.
                mLvFollowUpRecords.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpAppointListFrag", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" is treated as a refusal. A missing state or
                    // followUpRecordList key throws JSONException and ends the refresh below.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvFollowUpRecords.onRefreshComplete();
                    } else {
                        // Replaces the list rather than appending, so every earlier page is
                        // dropped.
                        followUpRecordList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpRecordList"), new TypeToken<List<FollowUpRecord>>() {
                        }.getType());
                        Message message = Message.obtain();
                        message.what = 1001;
                        // Redrawing is left to handler, which ends the refresh and notifies the
                        // adapter.
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvFollowUpRecords.onRefreshComplete();
                }
            }
        });
    }

    private void initListener() {
        mLvFollowUpRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With three records loaded, tapped rows arrive as positions 1 to 3 and map to
                // list indices 0 to 2. The record's id is the only extra sent to the detail
                // screen.
                Intent intent = new Intent(getActivity(), FollowUpRecordDetialActivity.class);
                // the pull-to-refresh header occupies position 0
                intent.putExtra("followUpRecordId", followUpRecordList.get(position - 1).getId());
                startActivity(intent);
            }
        });
        mLvFollowUpRecords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to page 1 so initData replaces the list.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. If page 3 was requested and failed, loadMoreData puts
                // pageNo back to 2 so the next pull up retries page 3.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Fetches page pageNo with the patientId already stored by initData and appends it to
     * followUpRecordList. The network-error, state "0" and bad-JSON paths each decrement pageNo to
     * undo the raise from the pull up.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        String url = "http://203.0.113.10:7070/stormcancer/api/myFollowUpRecord";
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpAppointListFrag", "网络请求失败");
                pageNo--;
                mLvFollowUpRecords.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpAppointListFrag", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvFollowUpRecords.onRefreshComplete();
                    } else {
                        List<FollowUpRecord> moreFollowUpRecordList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpRecordList"), new TypeToken<List<FollowUpRecord>>() {
                        }.getType());
                        // An empty page appends nothing, and pageNo stays at its raised value.
                        followUpRecordList.addAll(moreFollowUpRecordList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvFollowUpRecords.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 1001 follows a page-1 load and 1002 an append; both end the refresh gesture and redraw from
     * followUpRecordList, and other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvFollowUpRecords.onRefreshComplete();
                    followUpRecordAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvFollowUpRecords.onRefreshComplete();
                    followUpRecordAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * The count and rows come straight from followUpRecordList, so the list follows whichever list
     * the loaders last assigned or extended.
     */
    class FollowUpRecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return followUpRecordList.size();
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
            // A row is inflated and its child views cached in a ViewHolder tag only when there is
            // no recycled view to reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_followuprecord_followupreportfragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tvProjectBeginDate = (TextView) convertView.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
                viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state_followupPlanItem_followupAppointFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
                viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
                viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each record must carry a plan, and each plan a patient, because both are
            // dereferenced while binding the row.
            FollowUpRecord followUpRecord = followUpRecordList.get(position);
            FollowUpPlan followUpPlan = followUpRecord.getFollowUpPlan();
            viewHolder.tvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
            // Name, contact number and address are shown behind fixed text prefixes, while the
            // start date is shown as sent.
            viewHolder.tvName.setText("姓名：" + followUpPlan.getPatient().getName());
            viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getPatient().getMobile());
            viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getPatient().getAddress());
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            TextView tvProjectBeginDate, tvState, tvName, tvPhone, tvAdress, tvReason;
        }
    }
}
