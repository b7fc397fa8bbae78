/*
 * Fetches push messages for the saved user and turns an accepted result into a status-bar
 * notification. Each start reads the user name from preferences and, when the network is up, hands
 * it to a PushAsyncTask with this service as its listener. The result comes back through
 * onPushListener. That method keeps the returned list in beans, sends a broadcast with a fixed
 * action, sets mIsPushNumber from the reported count and shows the first message through
 * showNotification.
 */
package com.galnetia.cloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.bean.PushInfoBean;
import com.galnetia.cloud.bean.PushInfoMessageBean;
import com.galnetia.cloud.listener.PushListener;
import com.galnetia.cloud.service.task.PushAsyncTask;
import com.galnetia.cloud.ui.CloudMessageCentreActivity;
import com.galnetia.cloud.ui.CloudWebViewActivity;
import com.galnetia.cloud.ui.R;
import com.galnetia.cloud.utils.LogUtils;

import java.util.ArrayList;

/**
 * 获取推送信息并显示通知
 */
public class CloudService extends Service implements PushListener {

	private NotificationManager mNM;


	private Notification mN;


	private String mUser;
	private final String USER_INFO="user_info";
	private SharedPreferences mUserSp;


	private PushInfoBean mPushBean;
	/**
	 * True only when the last accepted result reported exactly one message; showNotification reads
	 * it to choose which activity the notification opens.
	 */
	private boolean mIsPushNumber=false;
	private NotificationCompat.Builder mBuilder;
	private Class<?> mCloudWebView=CloudWebViewActivity.class;
	private Class<?> mCloudMessageCentre=CloudMessageCentreActivity.class;
	
	private String tag="CloudService";
	private String mAction="com.galnetia.cloud.ui.CloudUserCentreActivity";
	
	private ArrayList<PushInfoMessageBean> beans=new ArrayList<PushInfoMessageBean>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mUserSp=getSharedPreferences(USER_INFO, MODE_PRIVATE);
		// Falls back to an empty user name when no "user" entry was ever saved; this value becomes
		// the user in the push request.
		mUser=mUserSp.getString("user", "");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		cloudPushTask();
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service by
		// itself, so nothing is fetched until the next explicit start.
		return START_NOT_STICKY;
	}

	private void cloudPushTask() {
		if (AppContext.instance.isNetworkConnected()) {
			PushAsyncTask task = new PushAsyncTask();
			task.setPushParam(mUser);
			task.setPushListener(this);
			task.executeNetworkTask();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPushListener(Object result) {
		mPushBean = (PushInfoBean) result;
		// A result counts only with ret 0, a non-empty retMessage and a non-zero count; anything
		// else is ignored without a broadcast or notification. Example: count 3 sets mIsPushNumber
		// false, so the notification opens the message centre, while count 1 opens the web view
		// for that one message.
		if (mPushBean.getRet() == 0 && !mPushBean.getRetMessage().equals("")&&mPushBean.getCount()!=0) {
			if (mPushBean.getCount()==1) {
				mIsPushNumber=true;
			}else{
				mIsPushNumber=false;
			}
				Intent intent=new Intent(mAction);
				sendBroadcast(intent);
				// The list is replaced rather than appended to, so beans holds only the latest
				// result.
				beans.clear();
				beans.addAll(mPushBean.getMessage_list());
				LogUtils.ui(tag, "推送集合大小"+mPushBean.getMessage_list().size());
				PushInfoMessageBean bean = beans.get(0);
				showNotification(bean);
		}
	}
	
	private void showNotification(PushInfoMessageBean bean) {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent;
		if(mIsPushNumber){
			intent = new Intent(this, mCloudWebView);
		}else{
			intent = new Intent(this, mCloudMessageCentre);
		}
		System.out.println("=============push=====================");
		System.out.println("id=="+bean.getMsg_id());
		System.out.println("title=="+bean.getTitle());
		System.out.println("url=="+bean.getUrl());
		System.out.println("=============push=====================");
		intent.putExtra("msg_id", bean.getMsg_id());
		intent.putExtra("url", bean.getUrl());
		intent.putExtra("title", bean.getTitle());
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
		// context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, a pending intent already held for the same
		// activity takes on these extras, so a tap opens the newest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
   
		mBuilder=new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(bean.getTitle())
		.setContentText(bean.getContent())
		.setSmallIcon(R.drawable.cloud_logo)
		.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.cloud_logo))//设置大图标
		.setContentIntent(contentIntent);
		mN=mBuilder.build();
		mN.defaults = Notification.DEFAULT_SOUND;
		// Plain assignment replaces any flags the builder set; auto-cancel removes the
		// notification once it is tapped.
		mN.flags=Notification.FLAG_AUTO_CANCEL;
		// The fixed id 100 makes each new push replace the previous notification instead of adding
		// another.
		mNM.notify(100, mN);


	}

}
