/*
 * Shows the address strings in the activity's mNewDevicelist as rows, each with a connect button
 * and a remove icon, and passes taps to an AddNewDeviceListener. getView binds each row and keeps
 * its views in a ViewHolder stored as the row's tag. The same holder also goes into the shared
 * deviceHolder field, which getViewLayout and setImageHeight act on. On the first bind a layout
 * listener measures the connect button's height. refreshNewDeviceListData then rebinds every row
 * so each remove icon can be sized square to that height.
 */
package com.galnetia.stspeaker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingAddDeviceActivity;
import com.galnetia.stspeaker.listener.AddNewDeviceListener;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;
import java.util.List;

public class NewDeviceListAdapter  extends BaseAdapter{
	private Context mcontext = null;
	private SettingAddDeviceActivity parentAct = null;;
	private LayoutInflater inflater;
	/**
	 * Private copy of parentAct.mNewDevicelist that only the constructor and
	 * refreshNewDeviceListData reload, so changes to the activity's list appear only after a
	 * refresh.
	 */
	List<String> devicelist = new ArrayList<String>();
	private ViewHolder deviceHolder = null;
	private AddNewDeviceListener listener;
	private long  mAddr;
	private int mHeight = 0;
	/**
	 * mHeight stays 0 until the first layout pass. hasGet turns true at that point and never
	 * resets, so the measurement happens once per adapter.
	 */
	private boolean hasGet = false;
	public String new_name;
	class ViewHolder {
		private ThTextView tv_addr;
		private LinearLayout ll_add;
		private ThTextView tv_add;
		private ImageView  iv_info;
		private ImageView  tv_remove;
	}

	public NewDeviceListAdapter(Context context,SettingAddDeviceActivity act) {
		parentAct = act;
		mcontext = context;
		inflater = LayoutInflater.from(context);
		devicelist.clear();
		devicelist.addAll(parentAct.mNewDevicelist);
		Log.i("GALNETIA", "NewDeviceListAdapter devicelist size = "+devicelist.size() );
	}

	public void refreshNewDeviceListData() {
		devicelist.clear();
		devicelist.addAll(parentAct.mNewDevicelist);
		Log.i("GALNETIA", "refreshNewDeviceListData devicelist size = "+devicelist.size() );
		NewDeviceListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devicelist.size();
	}

	@Override
	public Object getItem(int position) {
		return devicelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Must be set before any row is tapped, because both click handlers call the listener without
	 * a null check.
	 */
	public void setListener(AddNewDeviceListener lis){
		listener = lis;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_newdevice_list, null);
			deviceHolder = new ViewHolder();
			deviceHolder.tv_addr = (ThTextView) convertView.findViewById(R.id.tv_addr);
			deviceHolder.ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add);
			deviceHolder.tv_add = (ThTextView) convertView.findViewById(R.id.tv_add);
			deviceHolder.iv_info = (ImageView ) convertView.findViewById(R.id.iv_info);
			deviceHolder.tv_remove = (ImageView) convertView.findViewById(R.id.tv_remove);
			convertView.setTag(deviceHolder);
			Log.i("GALNETIA", "NewDeviceListAdapter getView convertView = null");
		}else{
		
			deviceHolder =  (ViewHolder)convertView.getTag();
			Log.i("GALNETIA", "NewDeviceListAdapter getView convertView is noe null");
		}
		Log.i("GALNETIA", "NewDeviceListAdapter getView hasGet1 = "+hasGet);
		// The layout listener goes on the first bound row's button. Until it fires, each later
		// bind attaches another one, and the hasGet check inside the listener lets only the first
		// to fire take the measurement.
		if(!hasGet) {
			getViewLayout();
		}
		Log.i("GALNETIA", "NewDeviceListAdapter getView hasGet2 = "+hasGet);
		String mAddrStr = devicelist.get(position);
		boolean isAD = false;
		String str;
		// A string containing AD: is parsed as hex after AD:, and any other string after XD:. For
		// example, AD:1A2B gives str 1A2B and mAddr 0x1A2B = 6699. A string with neither prefix
		// gets indexOf -1, so parsing starts at index 2. Non-hex text makes Long.parseLong throw
		// NumberFormatException.
		if (mAddrStr.indexOf("AD:") >= 0) {
			isAD = true;
		} else {
			isAD = false;
		}
		
		if(isAD){
			str = mAddrStr.substring(mAddrStr.indexOf("AD:") + 3, mAddrStr.length());
		}else{
			str = mAddrStr.substring(mAddrStr.indexOf("XD:") + 3, mAddrStr.length());
		}
		
		mAddr = Long.parseLong(str, 16);
		// The connect button carries the parsed number and the remove icon carries the whole
		// original string, so each handler reads the values of the row it was bound to, even after
		// the view is recycled.
		deviceHolder.ll_add.setTag(mAddr);
		deviceHolder.tv_remove.setTag(String.valueOf(mAddrStr));
				
		if(mHeight >0){
			setImageHeight(mHeight);
		}
		
		Log.i("GALNETIA", "NewDeviceListAdapter getView opsiton = "+position+", addr = "+mAddrStr+", isAD = "+isAD+", mHeight = "+mHeight);
		
		Drawable drawable = (Drawable) mcontext.getResources().getDrawable(R.drawable.mark_android);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		Drawable drawableDot = (Drawable) mcontext.getResources().getDrawable(R.drawable.green_light_list);
		drawableDot.setBounds(0, 0, drawableDot.getMinimumWidth(), drawableDot.getMinimumHeight());
			
		deviceHolder.tv_addr.setText("AD:"+str);
		// Both kinds are labelled with an AD: prefix. The button text and icon are what tell them
		// apart: link text with the green dot, or relink text with the android mark.
		if (isAD) {
			deviceHolder.tv_add.setText(R.string.link);
			deviceHolder.iv_info.setImageDrawable(drawableDot);
		} else {
			deviceHolder.tv_add.setText(R.string.relink);
			deviceHolder.iv_info.setImageDrawable(drawable);
		}
		
		deviceHolder.ll_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long addr = Long.valueOf(String.valueOf(v.getTag()));
				Log.i("GALNETIA", "NewDeviceListAdapter getView addr addr = "+ (Long.toString(addr, 16)));
				listener.onAddNewDeviceStart(addr);
			}
		});
		
		deviceHolder.tv_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String straddr = String.valueOf(v.getTag());
				Log.i("GALNETIA", "NewDeviceListAdapter getView remove addr = "+ straddr);
				listener.onRemoveDeviceItem(straddr);
			}
		});
		return convertView;	
	}
	
	public void getViewLayout(){
		final LinearLayout llView = deviceHolder.ll_add;
		ViewTreeObserver vto2 = llView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
					// removeOnGlobalLayoutListener exists only from API 16. On older systems the
					// listener stays registered, and the hasGet check makes later layout passes do
					// nothing.
					if (Build.VERSION.SDK_INT >= 16) {
		            	llView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
					if(!hasGet){
						hasGet = true;
						mHeight = llView.getMeasuredHeight();
						refreshNewDeviceListData();
						 Log.d("GALNETIA", "NewDeviceListAdapter ll_add height = " + mHeight);
					}			
			}
		});
	}
	
	private void setImageHeight(int height) {
		// The cast requires tv_remove's parent in adapter_newdevice_list to be a RelativeLayout.
		// Setting width and height to the same value makes the icon square, so a 96 px button
		// gives a 96x96 icon.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) deviceHolder.tv_remove.getLayoutParams();
		param.width = height; 
		param.height = height; 
		deviceHolder.tv_remove.setLayoutParams(param);	
	}
}
