/*
 * Shows a list of user messages in a ListView and opens each one in a web view when tapped. The
 * constructor makes the adapter the list's item click listener and sets up the shared image loader
 * that getView uses for message icons. A tap on a flagged message starts a network task. When its
 * result reports success, onMessageID clears the flag on that element and refreshes the rows from
 * the main thread.
 */
package com.galnetia.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galnetia.cloud.AppContext;
import com.galnetia.cloud.bean.MessageIdBean;
import com.galnetia.cloud.bean.UserMessageInfo;
import com.galnetia.cloud.listener.MessageIdListener;
import com.galnetia.cloud.service.task.MessageIdAsyrtask;
import com.galnetia.cloud.ui.CloudWebViewActivity;
import com.galnetia.cloud.ui.R;
import com.galnetia.cloud.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class UserMessageListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, MessageIdListener{

	/**
	 * Held by reference and shared with the caller; getView, onItemClick and onMessageID all index
	 * into it, and onMessageID changes its elements.
	 */
	private ArrayList<UserMessageInfo> mUserMessage;

	private Context mContext;
	private ListView mListView;
	/**
	 * Holder of the row currently being bound; it is overwritten on every getView call rather than
	 * kept per row.
	 */
	ViewHolder holder;
	private DisplayImageOptions options;
	ImageLoaderConfiguration config;

	public UserMessageListAdapter(Context mcontext,
			ArrayList<UserMessageInfo> pMessageList, ListView lv) {
		mUserMessage = pMessageList;
		mContext = mcontext;
		mListView = lv;
		// Registering here means the adapter handles taps itself and replaces any item click
		// listener the list already had.
		mListView.setOnItemClickListener(this);
		File cacheDir = StorageUtils.getCacheDirectory(mcontext);
		
		// Every state shows the same placeholder icon, and images wait 1000 ms before loading and
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cloud_icon_pic)
				.showImageForEmptyUri(R.drawable.cloud_icon_pic)
				.showImageOnFail(R.drawable.cloud_icon_pic)
				.resetViewBeforeLoading(false)
				.delayBeforeLoading(1000)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(mcontext))
				.defaultDisplayImageOptions(options).writeDebugLogs()
				.build();
		// Initializes the process-wide ImageLoader singleton; the displayImage calls in getView
		// rely on this having run.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		return mUserMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserMessageInfo info = mUserMessage.get(position);
		View view;
		// A recycled row is reused along with its tagged ViewHolder; otherwise a row is inflated
		// and its four child views are cached in a new holder.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.cloud_adapter_msgcenter, null);

			holder = new ViewHolder();
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_context = (TextView) view.findViewById(R.id.tv_context);
			holder.iv_icon_pic = (ImageView) view.findViewById(R.id.iv_icon1);
			holder.iv_icon_read = (ImageView) view.findViewById(R.id.iv_icon2);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The marker shows only when status is 1 and isRead() is true. Otherwise it is cleared,
		// because a recycled row may still carry the previous message's marker.
		if (info.getStatus() == 1 && info.isRead()) {
			holder.iv_icon_read.setImageResource(R.drawable.cloud_icon_message);
		} else {
			holder.iv_icon_read.setImageDrawable(null);
		}

		// The title is bolded twice: through a b tag parsed by Html.fromHtml and through the
		// paint's fake bold flag.
		String textHtml = "<b>" + info.getTitle() + "</b>";
		holder.tv_title.setText(Html.fromHtml(textHtml));
		holder.tv_title.getPaint().setFakeBoldText(true); 
		
		holder.tv_context.setText(info.getContent());
		ImageLoader.getInstance().displayImage(info.getIcon_url(),
				holder.iv_icon_pic, options);
		return view;
	}

	static class ViewHolder {
		TextView tv_title, tv_context;
		ImageView iv_icon_pic, iv_icon_read;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is shifted down by one, so position 1 reads element 0.
		UserMessageInfo userMessageInfo = mUserMessage.get(position - 1);
		// Only messages whose isRead() is true start the network task; the web view opens in
		// either case.
		if (userMessageInfo.isRead()) {
			cloudMessageIdTask(userMessageInfo.getId(), position - 1);
		}

		Intent intent = new Intent(mContext, CloudWebViewActivity.class);
		intent.putExtra("url", userMessageInfo.getUrl());
		intent.putExtra("title", userMessageInfo.getTitle());
		intent.putExtra("isMsgLoad", true);
		mContext.startActivity(intent);
	}

	private void cloudMessageIdTask(long msg_id, int position) {
		// Without a network connection nothing is sent and the flag stays set, so the task is
		// tried again on the next tap.
		if (AppContext.instance.isNetworkConnected()) {

			MessageIdAsyrtask messageIdask = new MessageIdAsyrtask();
			messageIdask.setMessageIdParam(msg_id, position);
			messageIdask.setOnMessageIdListener(this);
			messageIdask.executeNetworkTask();
		}
	}

	@Override
	public void onMessageID(Object result, int position) {

		MessageIdBean mMessageIdBean = (MessageIdBean) result;

		LogUtils.ui("msgAdapter", "");

		// Success needs a non-null result, a ret of 0 and a non-empty msg; any other result leaves
		// the element unchanged.
		if (result != null && mMessageIdBean.getRet() == 0
				&& !mMessageIdBean.getMsg().equals("")) {

			mUserMessage.get(position).setRead(false);
			// The refresh is posted to the main looper so notifyDataSetChanged runs on the UI
			// thread, whichever thread delivers this callback.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}
}
