/*
 * Fetches an app store web page with an HTTP GET through HttpUtils.doget and reads the whole body
 * into a string. It then keeps the text between the "softwareVersion\">" marker and the next "</",
 * trimmed, and caches it in remoteVersion. responseListener casts the object it receives to String
 * and hands it to the registered listener, along with UpdateManager's appNeedUpdate answer.
 * needDoHttpRequest asks for a fetch only while no version has been cached.
 * setCheckForNewVersionListener must be called before responseListener runs.
 */
package com.galnetia.pulsea66.http;

import android.content.Context;
import android.text.TextUtils;

import com.galnetia.cloud.service.task.BaseTask;
import com.galnetia.pulsea66.update.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class CheckForNewVersionTask extends BaseTask 
{	
	public static boolean updateDialogHadShowed = false;
	/**
	 * Stays empty until a version is parsed; needDoHttpRequest treats empty as "fetch again".
	 */
	public String remoteVersion = "";
	
	private CheckForNewVersionListener mCheckForNewVersionListener;
	private Context context;
	
	public CheckForNewVersionTask(Context context)
	{
		this.context = context;
	}

	@Override
	public Object requestMessage()
	{
		String rp = "";
		InputStream is = null;
		try
		{
			HttpEntity entity = HttpUtils.doget("https://play.google.com/store/apps/details?id=com.galnetia.stspeaker");
			
			// doget returns null when the request throws or gives no response, so the result is
			// the empty string.
			if(entity == null){
				return rp;
			}
			
			is = entity.getContent();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte buffer[] = new byte[512];
			int len = 0;

			while ((len = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			byte[] data = os.toByteArray();
			// Decodes with the platform default charset.
			rp = new String(data);
			
			// the version text follows this marker on the store page
			String identifier = "softwareVersion\">";
			int index = rp.indexOf(identifier);
			// Without the marker the result is empty and remoteVersion keeps its earlier value.
			if(index < 0){
				return "";
			}
			index += identifier.length();
			rp = rp.substring(index);
			// For example, "softwareVersion\"> 1.2.3 </div>" gives " 1.2.3 " here and "1.2.3"
			// after trim. If no "</" follows, substring(0, -1) throws, and the catch turns the
			// result into "".
			index = rp.indexOf("</");
			rp = rp.substring(0, index);
			rp = rp.trim();
			remoteVersion = rp;
			
			return rp;
		} catch (Exception e)
		{
			e.printStackTrace();
			System.err.println("Error while checking version " + e.toString());
			rp = "";
		}finally{
			// Runs on every path after the content stream was opened, including the early
			// marker-not-found return.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rp;

	}

	@Override
	public void responseListener(Object object) {
		mCheckForNewVersionListener.onCheckForNewVersionFinish(UpdateManager.getInstance(context).appNeedUpdate(),(String)object);
	}
	
	public void setCheckForNewVersionListener(CheckForNewVersionListener mCheckForNewVersionListener){
		this.mCheckForNewVersionListener = mCheckForNewVersionListener;
	}
	
	public boolean needDoHttpRequest() {
		if(TextUtils.isEmpty(remoteVersion)){
			return true;
		}else{
			return false;
		}
		
	}
	
}
