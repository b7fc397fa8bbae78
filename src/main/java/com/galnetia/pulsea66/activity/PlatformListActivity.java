/*
 * Lists the three download sources for the app, each row with an icon and a label, and opens the
 * matching web page when a row is tapped. paltformNames, iconIds, contentStrs and the list
 * positions are all indexed by AppPlatform ordinal, so the arrays must follow the enum's order.
 * PlatformAdaper gives the first and last rows their own background drawables to form a grouped
 * list. Any exception from starting the browser is caught and ignored.
 */
package com.galnetia.pulsea66.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulsea66.R;

import java.util.ArrayList;

public class PlatformListActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView                mPlatformList;
	private ArrayList<String>       contentStrs;
	
	private String[]                paltformNames;
	/**
	 * Must stay in AppPlatform order, because getView indexes this array by list position.
	 */
	private Integer[]                iconIds = { R.drawable.market_tencent_icon, R.drawable.market_360_icon, R.drawable.market_baidu_icon };

	
	public enum ListType {
		TOP, MIDDLE, BOTTOM
	};
	
	public enum AppPlatform {
		Tencent,
		Qihoo,
		Baidu		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a66_paltform_activity);
		paltformNames = new String[]{getString(R.string.download_tencent), getString(R.string.download_qihoo), getString(R.string.download_baidu)};
		
		
		initView();
	}

	private void initView() {
		contentStrs = new ArrayList<String>();
		mPlatformList = (ListView) findViewById(R.id.lv);
		findViewById(R.id.about_back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PlatformListActivity.this.onBackPressed();
					}
				});

		mPlatformList.setOnItemClickListener(this);

		for (AppPlatform form : AppPlatform.values()) {
			// values() returns constants in ordinal order, so each insert index equals the current
			// size and the call acts as an append.
			contentStrs.add(form.ordinal(), paltformNames[form.ordinal()]);
		}
		mPlatformList.setAdapter(new PlatformAdaper());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are matched to AppPlatform ordinals, which works because initView filled the
		// list in enum order.
		if(position == AppPlatform.Baidu.ordinal()){
			     
		        	try {
		        		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://shouji.baidu.com/soft/item?docid=7479234"));
		        		startActivity(intent);
		        	} catch (Exception e) {
		        	}
		                               	
			
		}else if(position == AppPlatform.Qihoo.ordinal()){
			
				try {
	        		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://zhushou.360.cn/detail/index/soft_id/2578928?recrefer=SE_D_Galnetia"));
	        		startActivity(intent);
	        	} catch (Exception e) {
	        	}
               
		}else if(position == AppPlatform.Tencent.ordinal()){

			
				try {
	        		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.galnetia.stspeaker"));
	        		startActivity(intent);
	        	} catch (Exception e) {
	        	}
        
			
		}

	}

	class PlatformAdaper extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			// With three rows, position 0 is TOP, 1 is MIDDLE and 2 is BOTTOM. A single row counts
			// as TOP because that check comes first.
			if (position == 0) {
				return ListType.TOP.ordinal();
			}

			if (position == (getCount() - 1)) {
				return ListType.BOTTOM.ordinal();
			}

			return ListType.MIDDLE.ordinal();
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, which here is ordinals 0 to 2.
			return ListType.values().length;
		}

		@Override
		public int getCount() {
			return contentStrs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag. The background is set again on every
			// call because a recycled view may come from a different position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PlatformListActivity.this).inflate(R.layout.a66_dialog_platform_list_item, null);
				holder.content = (TextView) convertView.findViewById(R.id.tv);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int type = getItemViewType(position);

			if (type == ListType.TOP.ordinal()) {
				convertView.setBackgroundResource(R.drawable.a66_list_item_top);
			} else if (type == ListType.MIDDLE.ordinal()) {
				convertView.setBackgroundResource(R.drawable.a66_list_item_center);
			} else if (type == ListType.BOTTOM.ordinal()) {
				convertView.setBackgroundResource(R.drawable.a66_list_item_bottom);
			}

			holder.icon.setImageResource(iconIds[position]);
			holder.content.setText(contentStrs.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		ImageView       icon;
		TextView        content;
	}

}
