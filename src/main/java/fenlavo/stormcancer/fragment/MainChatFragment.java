/*
 * Hosts the chat conversation list and tells the user about incoming messages. The list is a child
 * fragment; tapping a conversation opens the chat screen with the conversation id as the doctor id
 * and, when known, the doctor's name. Each start rereads the patient id, reloads the patient's
 * doctors from the server, requests runtime permissions and installs a profile provider that takes
 * names and avatars from that doctor list. One message listener, held in a static field, is
 * replaced each time the view is created and removed in onDestroy. It refreshes the list, stores
 * the messages locally, then notifies or vibrates.
 */
package fenlavo.stormcancer.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancer.R;
import fenlavo.stormcancer.biz.MyConnectionListener;
import fenlavo.stormcancer.entity.Doctor;
import fenlavo.stormcancer.fragment.chat.MyEaseConversationListFragment;
import fenlavo.stormcancer.runtimepermissions.PermissionsManager;
import fenlavo.stormcancer.runtimepermissions.PermissionsResultAction;
import fenlavo.stormcancer.util.GsonUtils;
import fenlavo.stormcancer.util.MD5Utils;
import fenlavo.stormcancer.util.OkHttpClientManager;
import fenlavo.stormcancer.util.SharedPreferencesUtils;
import fenlavo.stormcancer.util.ToastUtils;
import fenlavo.stormcancer.util.Tools;
import fenlavo.stormcancer.view.MainActivity;
import fenlavo.stormcancer.view.chat.ChatActivity;

public class MainChatFragment extends Fragment {

    private View inflate;
    private SharedPreferencesUtils loginPref;
    /**
     * Static so it outlives any one instance: initlistener unregisters whichever listener was
     * stored before registering a new one, and onDestroy unregisters the current one.
     */
    private static EMMessageListener emMessageListener;
    /**
     * Filled from the stored login preferences in initData, just before the doctor-list request
     * sends it.
     */
    private String patientId = "";
	/**
	 * Doctors from the last successful getMyDoctor response; both the click listener and
	 * getUserInfo use it to map a chat id to a doctor.
	 */
	private List<Doctor> doctorList = new ArrayList<Doctor>();
    private EaseConversationListFragment conversationListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_chat, null);

        initView();

        initlistener();

        return inflate;
    }

    public void onStart() {
    	super.onStart();
    	// Runs on every start, so login data and the doctor list are reloaded each time the
    	// fragment becomes visible again.
    	initData();
    }
    
    public void onDestroy() {
      super.onDestroy();
      // Unregistered so the chat client stops calling into this destroyed fragment.
      EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
    }
    
    private void initView() {
        conversationListFragment=new MyEaseConversationListFragment();
        conversationListFragment.hideTitleBar();
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            //会话列表项的点击事件
            @Override
            public void onListItemClicked(EMConversation conversation) {
                Intent intent = new Intent(getActivity(),ChatActivity.class);
                //会话id-----------------------就是医生的环信id，然后传递过去
                intent.putExtra("doctorId", conversation.conversationId());
                // If several doctors share the id, the last one's name wins; if none matches, no
                // doctorName extra is sent.
                for(Doctor doctor : doctorList) {
                	if (conversation.conversationId().equals(doctor.getId())){
                        //医生的名字
                		intent.putExtra("doctorName", doctor.getName());
                	}
                }
                startActivity(intent);
            }
        });
        // Adds the conversation list into the fl_chat container of the inflated layout.
        getChildFragmentManager().beginTransaction().add(R.id.fl_chat,conversationListFragment).commit();
    }
    private void initData() {
    	// loginPref is first created here, so getUserInfo, which reads it, depends on onStart
    	// having run.
    	loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
    	patientId = loginPref.getPreferencesStringByKey("patientId");
    	
    	// The request is asynchronous, so doctorList keeps its old contents until the response
    	// arrives.
    	initDoctorList();
    	
        // Both callbacks are empty, so granting or denying a permission changes nothing in this
        // fragment.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(getActivity(), new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
        
        // Set again on every start; the provider calls back into this fragment's getUserInfo.
        setEaseUIProviders(EaseUI.getInstance());
        
    }

    private void initlistener() {
        // A new connection listener is added on each call, built with the current activity.
        EMClient.getInstance().addConnectionListener(new MyConnectionListener(getActivity()));
        // Removing the stored listener first stops this class from stacking message listeners when
        // the view is recreated.
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
    	emMessageListener = new EMMessageListener() {
			
			public void onMessageReceived(List<EMMessage> messages) {
				
				//当前界面刷新会话列表
				conversationListFragment.refresh();
				
                //将消息写入到本地
				EMClient.getInstance().chatManager().importMessages(messages);
				
				Log.e("MainChatFragment", "sendNotification");
				// Tools.isBackground picks between a notification and a 100 ms vibration.
				boolean isbg = Tools.isBackground(getActivity());
				if (isbg) {
					//在后台时发送通知
					sendNotification();
				}else {
					//在前台时震动提示
					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
				}
			    
				// Each message also posts a notification, in the foreground too; every post uses
				// id 0, so each one replaces the last. Three messages in the background give four
				// posts but leave one notification showing.
				for(EMMessage message : messages) {
				   //发送通知栏提示
				   sendNotification();
				   EMLog.d("MainChatFragment", "onMessageReceived id : " + message.getMsgId());
				   //获取自己设置的属性
				   String userName = message.getStringAttribute("chatNick", "");
				   String userPic = message.getStringAttribute("headImgUrl", "");
				   Log.e("获取的消息-----------------", "helper接收到的用户名：" + userName + "helper头像：" + userPic);
				}
			}
			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
			}
			@Override
			public void onMessageRead(List<EMMessage> list) {
			}
			@Override
			public void onMessageDelivered(List<EMMessage> list) {
			}
			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		};
		EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
	}

    private void initDoctorList() {
		 //拼接参数
	     HashMap<String,String> params = new HashMap<String,String>();
	     params.put("patientId", patientId);
	     String token = MD5Utils.getToken(params);
	     params.put("token", token);

	     //提交请求
	     OkHttpClientManager.postAsyn("http://203.0.113.10:7070/stormcancer/api/getMyDoctor", params, new OkHttpClientManager.ResultCallback<String>() {
	            @Override
	            public void onError(Request request, Exception e) {
	                Log.e("MainChatFragment","网络请求失败");
	            }

	            @Override
	            public void onResponse(String response) {
	                try {
	                	Log.e("MainChatFragment", response);
	                    JSONObject jsonObject = new JSONObject(response);
	                    // A state of "0" leaves doctorList unchanged; a missing key throws
	                    // JSONException, which is only printed.
	                    if (jsonObject.getString("state").equals("0")) {
	                        ToastUtils.showShort(getActivity(), "获取信息失败");
	                    }else {
	                    	// Cleared only on success, then rebuilt in this order: family doctors,
	                    	// general practitioners, specialists.
	                    	doctorList.clear();
	                    	List<Doctor> addDoctorList = new ArrayList<Doctor>();
	                    	addDoctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("familyDoctor"),new TypeToken<List<Doctor>>() {}.getType());
	                        doctorList.addAll(addDoctorList);
	                        
	                        addDoctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("generalPractitioner"),new TypeToken<List<Doctor>>() {}.getType());
	                        doctorList.addAll(addDoctorList);
	                        
	                        addDoctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist"),new TypeToken<List<Doctor>>() {}.getType());
	                        doctorList.addAll(addDoctorList);
	                        
	                        Log.e("MainChatFragment", doctorList.toString());
	                        // Refreshed so the rows pick up names and avatars that getUserInfo can
	                        // now resolve.
	                        conversationListFragment.refresh();
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }

	            }
		 });
	}
    
    private void setEaseUIProviders(EaseUI easeUI) {
    	easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
			@Override
			public EaseUser getUser(String username) {
				// 可在此设置UI上面要显示的用户的信息
				return getUserInfo(username);
			}
		});
	}
    
    /**
     * username must not be null, since equals is called on it.
     */
    private EaseUser getUserInfo(String username) {
		EaseUser easeUser = null;
		// The logged-in user gets the stored patient name, and the stored image path joined to the
		// server base.
		if (username.equals(EMClient.getInstance().getCurrentUser())) {
			easeUser = new EaseUser(username);
			//从本地数据获取当前用户信息
			easeUser.setAvatar("http://203.0.113.10:7070" + loginPref.getPreferencesStringByKey("userImg"));
			easeUser.setNick(loginPref.getPreferencesStringByKey("patientName"));
		} else {
			easeUser = new EaseUser(username);
			// Any other user starts with a fixed avatar and the nick "doctor". A doctor whose id
			// matches replaces both, and if several match, the last one wins.
			easeUser.setAvatar("http://img5.niutuku.com/phone/1301/3711/3711-niutuku.com-436257.jpg");
			easeUser.setNick("doctor");
			
			for (Doctor doctor : doctorList) {
				if (username.equals(doctor.getId())) {
					Log.e("MainChatFragment", username + ":" + doctor.getId());
					easeUser.setAvatar("http://203.0.113.10:7070" + doctor.getImg());
					easeUser.setNick(doctor.getName());
				}
			}
		}
		return easeUser;
	}
    
    private void sendNotification() {
    	Log.e("推送消息------", "消息推送------------");
        Intent intent = new Intent(getActivity(), MainActivity.class);
        
        //发送广播
        getActivity().sendBroadcast(new Intent("MAINCHATFRAGMNET_ENTER_MAINACTIVITY"));
        
        // Request code 0 and flags 0; tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( getActivity() );
        
        mBuilder.setContentTitle("鹭岛医师-患者端")
        .setContentText("你有一条新消息")
        .setContentIntent(pendingIntent)
        .setTicker("鹭岛医生消息来消息啦！")
        .setWhen(System.currentTimeMillis())
        .setPriority(Notification.PRIORITY_DEFAULT)
        .setOngoing(false)
        .setDefaults(Notification.DEFAULT_VIBRATE)
        .setSmallIcon(R.mipmap.patient_logo);
        
        // 点击后取消Notification
        mBuilder.setAutoCancel(true);
        // Id 0 makes each post replace the previous one, and auto-cancel removes it once tapped.
        mNotificationManager.notify(0, mBuilder.build());
    }
    
}
