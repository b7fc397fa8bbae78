/*
 * Adapts the caller's list of feedback entries to list rows, reusing row views through a
 * ViewHolder kept in each view's tag. The list is held by reference, not copied, so after changing
 * it the caller must call notifyDataSetChanged. Each row shows the entry's time, formatted in the
 * default locale, its content, and the reply only when there is one.
 */
package com.galnetia.cloud.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnetia.cloud.bean.FeedBackMessageBean;
import com.galnetia.cloud.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈历史列表：时间、反馈内容和回复
 */
public class FeedBackAdapter extends BaseAdapter {

	private List<FeedBackMessageBean> mData;
	private Context mContext;
	/**
	 * Shared by every row; getView runs on the UI thread, so the formatter is used from one
	 * thread.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public FeedBackAdapter(List<FeedBackMessageBean> data, Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id shifts when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.cloud_adapter_feedback, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_return = (TextView) convertView.findViewById(R.id.tv_return);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedBackMessageBean bean = mData.get(position);
		// A time of 0 or below gives an empty label rather than the 1970 epoch date; for example,
		// an unset feedback_time of 0 shows "".
		holder.tv_time.setText(bean.getFeedback_time() > 0 ? mFormat.format(new Date(bean.getFeedback_time())) : "");
		holder.tv_content.setText(bean.getContent());
		// Visibility is set on both branches because a reused row may still carry the previous
		// entry's state.
		if (TextUtils.isEmpty(bean.getReply_content())) {
			holder.tv_return.setVisibility(View.GONE);
		} else {
			holder.tv_return.setVisibility(View.VISIBLE);
			holder.tv_return.setText(bean.getReply_content());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time, tv_content, tv_return;
	}
}
