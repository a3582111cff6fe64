/*
 * Shows the logged-in patient's specialist doctors in a pull-to-refresh list that pages through
 * results from the getMyDoctor endpoint. onCreateView builds the list, loads page 1 and then
 * attaches the pull listeners. A pull down reloads page 1 and replaces the list, while a pull up
 * requests the next page and appends it. Each response callback parses the JSON, updates
 * doctorList and posts a message to handler, which ends the refresh animation and tells the
 * adapter to redraw. doctorList and pageNo are the state shared by the loaders, the refresh
 * listeners and the adapter.
 */
package fenlavo.stormcancer.fragment.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import fenlavo.stormcancer.entity.Doctor;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.UILUtils;
import fenlavo.stormcancer.view.chat.ChatActivity;

public class MyDoctorSpecialistFragment extends Fragment {

    private PullToRefreshListView mLvDoctors;
    private View inflate;
    /**
     * Backing data for DoctorAdapter. A page-1 load swaps in a new list object and later pages are
     * appended to it, so the adapter reads this field on each call instead of keeping its own
     * reference.
     */
    private List<Doctor> doctorList = new ArrayList<Doctor>();
    /**
     * Created with the fragment, before any view exists, so initView can bind it to the list
     * straight away.
     */
    private DoctorAdapter doctorAdapter = new DoctorAdapter();
    private SharedPreferencesUtils loginPref;
    private String patientId;
    /**
     * One-based page index sent to the server. A pull down resets it to 1, and a pull up raises it
     * before the request; loadMoreData lowers it again when that page fails.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_my_doctor_specialist,null);
        // The adapter is bound before the first request and the listeners are attached last, so
        // mLvDoctors exists by the time either needs it.
        initView();
        initData();
        initListener();
        return inflate;
    }

    private void initView() {
        mLvDoctors = (PullToRefreshListView) inflate.findViewById(R.id.lv_doctors_MyDoctorSpecialistFragment);
        // Mode.BOTH enables both the pull-down and pull-up gestures, which drive the two callbacks
        // registered in initListener.
        mLvDoctors.setMode(PullToRefreshBase.Mode.BOTH);
        mLvDoctors.setAdapter(doctorAdapter);
    }

    /**
     * Fetches page pageNo and replaces doctorList with the result. The patient id is reread from
     * the loginPref preferences on each call and stored in patientId, which loadMoreData reuses
     * without reading it again, so this must run first.
     */
    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", getActivity().MODE_PRIVATE));
        patientId = loginPref.getPreferencesStringByKey("patientId");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        // The token is computed from patientId and pageNo before it is put in the map itself, so
        // its own value is not part of getToken's input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        String url = "http://203.0.113.10:7070/stormcancer/api/getMyDoctor";
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                // On a network failure only the refresh animation is stopped, and the list keeps
                // whatever it showed before.
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A state of "0" is treated as a refusal and any other value as success. A
                    // missing state or specialist key makes getString throw JSONException, which
                    // is handled below by stopping the refresh.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvDoctors.onRefreshComplete();
                    } else {
                        // Assigns a new list instead of appending, so a pull down discards every
                        // page loaded earlier.
                        doctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist"), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // The adapter is not touched here. The message passes that work to
                        // handler, which calls onRefreshComplete and notifyDataSetChanged in
                        // handleMessage.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvDoctors.onRefreshComplete();
                }
            }
        });
    }

    private void initListener() {
        mLvDoctors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page; initData then replaces the whole list.
                pageNo = 1;
                initData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request so loadMoreData asks for the next page. For example,
                // after pages 1 and 2 are shown, pageNo becomes 3, and it is put back to 2 if page
                // 3 fails.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Fetches page pageNo and appends it to doctorList. Each failure path (network error, state
     * "0", bad JSON) decrements pageNo, so the next pull up asks for the same page again.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        params.put("pageNo", "" + pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        String url = "http://203.0.113.10:7070/stormcancer/api/getMyDoctor";
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                pageNo--;
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvDoctors.onRefreshComplete();
                    } else {
                        List<Doctor> moreDoctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist"), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // An empty page appends nothing, but pageNo keeps its raised value.
                        doctorList.addAll(moreDoctorList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvDoctors.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Both codes do the same work: 1001 follows a page-1 load and 1002 follows an append. Each
     * ends the refresh gesture and redraws the list from doctorList; other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };


    /**
     * The row count and contents come straight from doctorList, so the list follows whichever list
     * the loaders last assigned or extended.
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
            ViewHolder viewHolder;
            // Rows are recycled. A row is inflated and its child views cached in a ViewHolder tag
            // only when there is no view to reuse.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_doctor_mydoctorfamilydoctor_fragment, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_doctorImg_doctorFamilyDoctorFragment);
                viewHolder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment);
                viewHolder.ivChat = (ImageView) convertView.findViewById(R.id.iv_chat_doctorFamilyDoctorFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_doctorName_doctorFamilyDoctorFragment);
                viewHolder.tvPost = (TextView) convertView.findViewById(R.id.tv_doctorPost_doctorFamilyDoctorFragment);
                viewHolder.tvIntroduce = (TextView) convertView.findViewById(R.id.tv_introduce_doctorFamilyDoctorFragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Doctor doctor = doctorList.get(position);
            // The doctor's img value is joined to the server address to form the image URL.
            UILUtils.loadImg("http://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhoto, R.mipmap.temp_doctor);
            viewHolder.tvName.setText(doctor.getName());
            viewHolder.tvPost.setText(doctor.getPost());
            viewHolder.tvIntroduce.setText(doctor.getIntroduce());
            viewHolder.ivChat.setVisibility(View.GONE);
            viewHolder.ivPhone.setVisibility(View.GONE);
            // Listeners are set again on every bind so that a recycled row acts on the doctor it
            // now shows, not the one it held before. doctor is final so the anonymous listeners
            // can capture it.
            viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("doctorId",doctor.getId());
                    intent.putExtra("doctorName",doctor.getName());
                    startActivity(intent);
                }
            });
            viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL with a tel: URI dials the doctor's mobile number directly
                    // instead of opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + doctor.getMobile()));
                    startActivity(intent);
                }
            });

            return convertView;
        }
        /**
         * Holds the row's child views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            ImageView ivPhoto,ivPhone,ivChat;
            TextView tvName,tvPost,tvIntroduce;
        }
    }
}
