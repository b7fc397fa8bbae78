/*
 * Sends a batch of ActionInfoBean records on a worker thread and reduces the JSON reply to one
 * bean holding the ret code and message, then hands that bean to the callback on the UI thread.
 * Call setActionCountParam before executing, since it supplies both the records and the callback.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.global.AppGlobal;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCountAysncTask extends BaseTask {

	/**
	 * A single result bean is shared by every branch of requestMessage, each of which fills it in
	 * and returns it.
	 */
	private ActionInfoBean mActionInfoBean = new ActionInfoBean();
	private ArrayList<ActionInfoBean> mDatas = new ArrayList<ActionInfoBean>();
	
	private ActionCountAyInterFace mActionCountAyInterFace;

	public interface ActionCountAyInterFace {
		public ArrayList<ActionInfoBean> onPreListener();

		public void onPostListener(ActionInfoBean mActionInfoBean);
	}

	@Override
	public Object requestMessage() {
		String messageJSON = null;
		// If no records were queued, nothing is sent and MESSAG_ERROR_CODE is reported.
		if (mDatas != null && mDatas.size() > 0) {
			messageJSON = mRemoteRequest.actionCount(mDatas);
			System.out.println("messageJSON=====" + messageJSON);
			if (messageJSON != null) {
				try {
					JSONObject mJsonObject = new JSONObject(messageJSON);
					// If the reply has no ret field, the bean comes back with ret and message left
					// as they were.
					if (!mJsonObject.isNull("ret")) {
						mActionInfoBean.setRet(mJsonObject.getInt("ret"));
						mActionInfoBean.setResponseMsg(mJsonObject.isNull("msg") ? ""
								: mJsonObject.getString("msg"));
					} 
					
				} catch (JSONException e) {
					mActionInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
					mActionInfoBean.setResponseMsg("");
					e.printStackTrace();
				}
				return mActionInfoBean;
			} else {
				mActionInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
				mActionInfoBean.setResponseMsg("");
				return mActionInfoBean;
			}

		} else {
			mActionInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
			mActionInfoBean.setResponseMsg("");
			return mActionInfoBean;
		}
	}

	@Override
	public void responseListener(Object result) {
		if (result != null && result instanceof ActionInfoBean) {
			mActionCountAyInterFace.onPostListener((ActionInfoBean)result);
		}
	}

	public void setActionCountParam(ArrayList<ActionInfoBean> mDatas,ActionCountAyInterFace mActionCountAyInterFace) {
		this.mActionCountAyInterFace = mActionCountAyInterFace;
		// Records are appended, so a second call adds a second batch; a null or empty list adds
		// nothing but the callback is still set.
		if(mDatas != null && mDatas.size() > 0){
			this.mDatas.addAll(mDatas);
		}
	}
}
