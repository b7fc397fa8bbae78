/*
 * Shows the activity's sound apps as rows with an icon and a name. The constructor copies the
 * activity's soundAppList into a private list once, so later changes to the activity's list do not
 * appear here. getCount, getItem and getView all read that copy. getView reuses rows through a
 * ViewHolder kept in each row's tag, so only new rows are inflated and have their views looked up.
 */
package com.galnetia.stspeaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingPlayerActivity;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;

//======================================================================
//Function:AppListAdapter
//======================================================================
public class AppListAdapter extends BaseAdapter
{
	Context mcontext = null;
	SettingPlayerActivity parentAct = null;
	ArrayList<SettingPlayerActivity.AppInfo> soundAppList = new ArrayList<SettingPlayerActivity.AppInfo>();

	public AppListAdapter(Context context, SettingPlayerActivity act)
	{

		parentAct = act;
		mcontext = context;
		// inflater用来找View
		inflater = LayoutInflater.from(context);
		// The field list is still empty at this point, so clear changes nothing. addAll copies the
		// references, so the adapter owns its list but shares the AppInfo objects.
		soundAppList.clear();
		soundAppList.addAll(parentAct.soundAppList);
		Log.i("GALNETIA", "AppListAdapter soundAppList size = " + soundAppList.size());
	}

	@Override
	public int getCount()
	{
		return soundAppList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return soundAppList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it is not stable when the data changes.
		return position;
	}

	class ViewHolder
	{
		private ImageView iv_appicon;
		private ThTextView tv_appname;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder appHolder = null;
		if (convertView == null)
		{
			// 获得ViewHolder
			convertView = inflater.inflate(R.layout.adapter_app_list, null);

			appHolder = new ViewHolder();
			appHolder.iv_appicon = (ImageView) convertView.findViewById(R.id.iv_appicon);
			appHolder.tv_appname = (ThTextView) convertView.findViewById(R.id.tv_appname);

			// 缓存ViewHolder，便于下次再中重用
			convertView.setTag(appHolder);
			Log.i("GALNETIA", "AppListAdapter getView convertView = null");
		}
		else
		{
			// Only rows made in the branch above carry a tag, so the tag of a recycled row is
			// always a ViewHolder.
			appHolder = (ViewHolder) convertView.getTag();
			Log.i("GALNETIA", "AppListAdapter getView convertView is noe null");
		}

		// 获取数据
		SettingPlayerActivity.AppInfo mapplist = soundAppList.get(position);
		Log.i("GALNETIA", "AppListAdapter opsiton = " + position + ", app = " + mapplist.appName + ", class = "
				+ mapplist.packageName);

		// The icon and the name are both set for every position, so a recycled row never keeps the
		// previous app's content.
		appHolder.iv_appicon.setImageDrawable(mapplist.appIcon);
		appHolder.tv_appname.setText(mapplist.appName);

		return convertView;
	}
}
