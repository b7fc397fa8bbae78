/*
 * Update dialog with a fixed title, whose body puts the remote app version from the UpdateManager
 * singleton into a format string resource.
 */
package com.galnetia.pulsea66.view;

import android.content.Context;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.update.UpdateManager;

public class AppUpdateDialog extends UpdateVersionDialog {
	
	public AppUpdateDialog(Context context){
		super(context);
	}
	
	@Override
	public String initContent() {
		return String.format( getContext().getString(R.string.content), UpdateManager.getInstance(getContext()).getRemoteAppVersion());
	}

	@Override
	public String initTitle() {
		return getContext().getString(R.string.update_available);
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}
	
}
