/*
 * Singleton that records user actions in an ActionDao store and uploads them through
 * ActionCountAysncTask. Each action is saved under the stored user email, with its enum ordinal as
 * id and a text label. An upload reads all rows, caches them and clears the store before the task
 * runs. A failed result writes the cached rows back and uploads again.
 */
package com.galnetia.cloud.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.dao.ActionDao;
import com.galnetia.cloud.service.task.ActionCountAysncTask;
import com.galnetia.cloud.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionService implements ActionCountAysncTask.ActionCountAyInterFace{
	
	private static ActionService mActionServce;
	
	private static Context mContext;
	
	private ArrayList<ActionInfoBean> mDatas;
	
	private ArrayList<ActionInfoBean> mFindAllData = new ArrayList<ActionInfoBean>();
	
	private HashMap<ActionEnum,String> mAction = new HashMap<ActionEnum,String>();
	
	private ActionDao actionDao  = null;
	
	int retryCount = 0;
	
	private SharedPreferences mUserSp;
	
	private ActionService(Context context){
		mContext = context;
		actionDao = new ActionDao(context);
		mUserSp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		initAction();
	}
	
	/**
	 * Replaces any existing instance, so the constructor builds a new ActionDao and reloads the
	 * preferences.
	 */
	public static synchronized void init(Context context){
		mActionServce = null;
		mActionServce = new ActionService(context);
	}
	
	public static synchronized ActionService getInstance(Context context){
		if(mActionServce == null){
			init(context);
		}
		return mActionServce;
	}
	
	private void initAction(){
		mAction.put(ActionEnum.OPEN_APP, "user action [open app]");
		mAction.put(ActionEnum.CLOSE_APP,"user action [close app]");
		mAction.put(ActionEnum.CHANGE_LIGHT, "user action [change light]");
		mAction.put(ActionEnum.CHANGE_SOUND, "user action [change sound]");
		mAction.put(ActionEnum.TURN_ON_LIGHT, "user action [turn on light]");
		mAction.put(ActionEnum.TURN_OFF_LIGHT, "user action [turn off light]");
		mAction.put(ActionEnum.TURN_ON_SOUND, "user action [turn on sound]");
		mAction.put(ActionEnum.TURN_OFF_SOUND, "user action [turn off sound]");
		mAction.put(ActionEnum.CONECT_TO_LAMP, "user action [connect to lamp]");
		mAction.put(ActionEnum.DISCONNECTED_TO_LAMP, "user action [disconnected to lamp]");
	}
	
	public void addAction(ActionEnum action,String mac){
		// The email is an empty string when nothing is saved under the key user.
		String email = mUserSp.getString("user", "");
		// The ordinal is the stored id and getActionTypeById maps it back, so the enum order must
		// not change. EMPTY has no label in mAction and gets null.
		int actionId = action.ordinal();
		String actionDesc = mAction.get(action);
		actionDao.add(email, String.valueOf(actionId), actionDesc, System.currentTimeMillis(),mac);
	}
	
	public void uploadActionData() {
		retryCount = 0;
		cloudActionCountTask();
	}
	
	/**
	 * run upload user action task
	 */
	private void cloudActionCountTask(){
		// Returns without work when offline or when the store is empty, leaving any rows stored
		// for a later call.
		if(AppContext.instance.isNetworkConnected()){
			Log.i("CloudService", "user action uploading");
			mDatas = actionDao.findAll();
			if(mDatas.size()>0){
				ActionCountAysncTask task = new ActionCountAysncTask();
				task.setActionCountParam(mDatas,ActionService.this);
				// Caches the rows and clears the store before the task starts; onPostListener
				// restores from this cache on failure.
				onPreListener();
				task.executeNetworkTask();
			}
		}
	}
	
	/**
	 *  cache action data , when upload action data is fault,initialize action data to cloud 
	 */
	@Override
	public ArrayList<ActionInfoBean> onPreListener() {
		// Cleared first so the cache holds only the current batch.
		mFindAllData.clear();
		mFindAllData.addAll(mDatas);
		actionDao.deleteDatabase();
		return mFindAllData;
	}
	
	/**
	 *  get upload action result
	 */
	@Override
	public void onPostListener(ActionInfoBean bean) {
		//ret == 0 && responseMsg != "" success
		if(bean.getRet() == 0 && !(bean.getResponseMsg().equals(""))){
			LogUtils.ui("行为收集", "成功");
		}
		else //失败
		{
			LogUtils.ui("行为收集", "失败");
			// Puts back the rows removed in onPreListener, so the retry reads them again through
			// findAll.
			actionDao.addAll(mFindAllData);
			// retryCount is reset on each upload; each failure starts at most one further retry,
			// up to two per upload.
			if (retryCount < 2) {
				retryCount++;
				cloudActionCountTask();
			}
		}
		
	}
	
	public ActionEnum getActionTypeById(int id){
		ActionEnum[] aes = ActionEnum.values();
		for(ActionEnum ae : aes)
		{
			// Linear scan where an id outside 0 to 10 falls through to EMPTY; for example, 5 gives
			// TURN_OFF_LIGHT.
			if(ae.ordinal() == id)
			{
				return ae;
			}
		}
		return ActionEnum.EMPTY;
		
	}

}
