/*
 * Replaces the inherited data loading. It fetches one follow-up record by the followUpRecordId
 * extra and stores that record's plan in the inherited followUpPlan field. It then signals the
 * inherited handler with message 1001, and any display follows from that message.
 */
package fenlavo.stormcancer.view.followup;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.entity.FollowUpRecord;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.ToastUtils;

/**
 * 随访记录详情：显示该记录的随访预约详情
 */
public class FollowUpRecordDetialActivity extends FollowUpPlanDetialActivity {

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("followUpRecordId", getIntent().getStringExtra("followUpRecordId"));
        // The token is computed before it is put into the map, so it signs only followUpRecordId.
        // For example, {followUpRecordId=r7} signs "followUpRecordId=r7".
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        // OkHttpClientManager delivers both callbacks on the main thread, so the toast below can
        // be shown directly.
        OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getFollowUpRecord", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure is only logged; the screen gets no feedback.
                Log.e("FollowUpRecordDetialAct", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // State "0" means failure, and any other value is treated as success. A
                    // missing key throws JSONException.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(FollowUpRecordDetialActivity.this, "获取信息失败");
                    } else {
                        followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpRecord"), FollowUpRecord.class).getFollowUpPlan();
                        handler.sendEmptyMessage(1001);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field is only printed, so no message is sent.
                    e.printStackTrace();
                }
            }
        });
    }
}
