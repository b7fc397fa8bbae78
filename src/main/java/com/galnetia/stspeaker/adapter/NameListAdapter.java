/*
 * Lists every node in the speaker service's ordered node list with its display name, an edit area
 * and a delete icon, and passes edit and delete taps to a SettingNameListener. Names are found by
 * the hex node address, or by MAC when the address is 0, in the device database, with the node
 * name as fallback. Early binds register a layout listener on the edit area. When it fires, it
 * sets hasGet and mHeight and refreshes the data, and every later bind makes the delete icon a
 * square of that height. nameHolder is a field, so getViewLayout and setImageHeight work on the
 * holder of the row being bound.
 */
package com.galnetia.stspeaker.adapter;

import android.content.Context;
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

import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingNameActivity;
import com.galnetia.stspeaker.listener.SettingNameListener;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;
import java.util.List;

//======================================================================
//Function:NameListAdapter
//======================================================================
public class NameListAdapter extends BaseAdapter
{
	public String new_name;
	Context mcontext = null;
	SettingNameActivity parentAct = null;
	private SLSpeakerService speakerSer = null;
	List<NodeInfo> namelist = new ArrayList<NodeInfo>();
	/**
	 * getView sets it in both of its branches, so it always points to the holder of the row bound
	 * most recently.
	 */
	private ViewHolder nameHolder = null;

	/**
	 * Must be set before any row is tapped, because the click handlers call it directly.
	 */
	private SettingNameListener listener;

	public void setListener(SettingNameListener lis)
	{
		this.listener = lis;
	}

	public NameListAdapter(Context context, SettingNameActivity act)
	{

		parentAct = act;
		mcontext = context;
		// The service is read once here, and every later refresh uses this reference.
		speakerSer = parentAct.speakerSer;
		// inflater用来找View
		inflater = LayoutInflater.from(context);
		namelist.clear();
		namelist.addAll(speakerSer.getOderNodeList());
		Log.i("GALNETIA", "NameListAdapter namelist size = " + namelist.size());
	}

	public void refreshNameListData()
	{
		namelist.clear();
		namelist.addAll(speakerSer.getOderNodeList());
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return namelist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return namelist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		private ThTextView nodename;
		private LinearLayout ll_edit;
		private ImageView iv_delete;
		private ThTextView lostConnectionView;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			// 获得ViewHolder
			convertView = inflater.inflate(R.layout.adapter_name_list, null);

			nameHolder = new ViewHolder();
			nameHolder.nodename = (ThTextView) convertView.findViewById(R.id.nodename);
			nameHolder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
			nameHolder.iv_delete = (ImageView) convertView.findViewById(R.id.tv_delete);
			nameHolder.lostConnectionView = (ThTextView) convertView.findViewById(R.id.lost_connection_tips);
			// 缓存ViewHolder，便于下次再中重用
			convertView.setTag(nameHolder);
			Log.i("GALNETIA", "NameListAdapter getView convertView = null");
		}
		else
		{
			nameHolder = (ViewHolder) convertView.getTag();
			Log.i("GALNETIA", "NameListAdapter getView convertView is noe null");
		}
		Log.i("GALNETIA", "NameListAdapter getView hasGet1 = " + hasGet);
		// Until a layout pass fires, each bind adds another listener. Only the first one to run
		// records the height, because each one checks hasGet.
		if (!hasGet)
		{
			getViewLayout();
		}
		// mHeight is 0 until the measurement, so the icon keeps the size from its XML.
		if (mHeight > 0)
		{
			setImageHeight(mHeight);
		}
		// 获取数据
		NodeInfo nodeInfo = namelist.get(position);
		if (nodeInfo.getNodeAddr() != 0)
		{
			// This gives the same key as in the lamp list: the address 0x1A2B becomes "00001A2B".
			String value = String.format("%1$#010X", (nodeInfo.getNodeAddr()));
			String str = value.substring(value.indexOf("X") + 1, value.length());
			Bluetooth2Device device = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(str);
			if (null != device)
			{
				nameHolder.nodename.setText(device.getDeviceName());
			}
			else
			{
				nameHolder.nodename.setText(nodeInfo.getNodeName());
			}
		}
		else
		{
			Log.w("xxxxxxxxx", nodeInfo.getMacAddress() + "       ......");
			// get bluetooth device from database by mac address, then setting text
			Bluetooth2Device deviceMaster = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(
					nodeInfo.getMacAddress());
			if (null != deviceMaster)
			{
				nameHolder.nodename.setText(deviceMaster.getDeviceName());
			}
			else
			{
				nameHolder.nodename.setText(nodeInfo.getNodeName());
			}
		}
		Log.i("GALNETIA", "NameListAdapter getView opsiton = " + position + ", test = " + nodeInfo.getNodeName()
				+ " address: " + nodeInfo.getNodeAddr());

		// The first row hides its delete icon with INVISIBLE, which keeps the icon's space, so
		// rows stay aligned.
		if (position == 0)
		{
			nameHolder.iv_delete.setVisibility(View.INVISIBLE);
		}
		else
		{
			nameHolder.iv_delete.setVisibility(View.VISIBLE);
		}
		// A node that is not active hides its edit area and shows the lost-connection tip instead.
		if (nodeInfo.isActived())
		{
			nameHolder.ll_edit.setVisibility(View.VISIBLE);
			nameHolder.lostConnectionView.setVisibility(View.GONE);
		}
		else
		{
			nameHolder.ll_edit.setVisibility(View.GONE);
			nameHolder.lostConnectionView.setVisibility(View.VISIBLE);
		}

		nameHolder.ll_edit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// position is kept by the handler, and namelist is read only at tap time.
				listener.onSettingName(namelist.get(position));
			}
		});

		nameHolder.iv_delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listener.onDeleteDeviceItem(namelist.get(position));
			}
		});

		return convertView;
	}

	// measures the edit area once so the delete icon can be sized to match it
	public void getViewLayout()
	{
		final LinearLayout llView = nameHolder.ll_edit;
		ViewTreeObserver vto2 = llView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// removeOnGlobalLayoutListener exists only from Jelly Bean on. On older versions
				// the listener stays attached, and the hasGet check stops it from acting again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					llView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				if (!hasGet)
				{
					hasGet = true;
					// refreshNameListData calls notifyDataSetChanged, so the visible rows are
					// bound again and pass through setImageHeight with this height.
					mHeight = llView.getMeasuredHeight();
					refreshNameListData();
					Log.d("GALNETIA", "NameListAdapter ll_add height = " + mHeight);
				}
			}

		});

	}

	private int mHeight = 0;

	private void setImageHeight(int height)
	{
		// The cast needs the delete icon's parent in adapter_name_list to be a RelativeLayout.
		// Width and height both take the edit area's height, so a 48 px area gives a 48x48 icon.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) nameHolder.iv_delete.getLayoutParams();
		param.width = height;
		param.height = height;
		nameHolder.iv_delete.setLayoutParams(param);
	}

	/**
	 * Set to true only inside the layout callback, and never set back to false.
	 */
	private boolean hasGet = false;
}
