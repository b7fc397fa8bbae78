/*
 * Shows the user's message list with pull-to-refresh and load-more paging. A refresh asks for the
 * newest page and replaces the list, while load-more passes the send time of the last message in
 * the latest response and appends the page it gets back. mIsTask blocks a second request while one
 * is running, and mIsRefresh tells onDataLoadFinished whether to replace the list or append to it.
 * The adapter shares mMessageData and is told to redraw after it changes.
 */
package com.galnetia.cloud.ui;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnetia.cloud.bean.UserMessageInfo;
import com.galnetia.cloud.bean.UserMessageInfoListBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.UserMessageListListener;
import com.galnetia.cloud.service.task.UserMessageListAsyncTask;
import com.galnetia.cloud.ui.adapter.UserMessageListAdapter;
import com.galnetia.cloud.ui.view.RefreshListView;

import java.util.ArrayList;

public class CloudMessageCentreActivity extends CloudBaseActivity implements UserMessageListListener{

	private RefreshListView mPullListView;

	private UserMessageListAdapter mAdapter;

	private RelativeLayout mRl_no_message ;
	
	/**
	 * Set for each request; decides whether the response replaces or appends.
	 */
	private boolean mIsRefresh = false;

	private UserMessageInfoListBean mUserMessageInfoListBean;

	/**
	 * True while a request is running; cleared in setBoolean or never set when offline.
	 */
	private boolean mIsTask = false;

	/**
	 * Backing list handed to the adapter and changed in place, never replaced.
	 */
	private ArrayList<UserMessageInfo> mMessageData = new ArrayList<UserMessageInfo>();

	@Override
	public void initLayout() {

		setContentView(R.layout.cloud_activity_msgcentent);

		mRl_no_message = (RelativeLayout) findViewById(R.id.rl_nomessage);
		
		mPullListView = (RefreshListView) findViewById(R.id.lv_message);

		if (mAdapter == null) {

			mAdapter = new UserMessageListAdapter(this, mMessageData,mPullListView);
		}

		mPullListView.setAdapter(mAdapter);

		startLoading();

		// The first load is a refresh with time 0.
		cloudUserMessageListTask(0, true);
		
		registerBackButtonListener();
	}

	@Override
	public void otherClick() {
		mPullListView.setOnRefreshListener(new RefreshListView.IOnRefreshListener() {
			@Override
			public void OnRefresh() {

				// While a request is running, a pull only closes the indicator.
				if (!mIsTask) {
					cloudUserMessageListTask(0, true);
				} else {
					mPullListView.onRefreshComplete();
				}
			}
		});

		mPullListView.setOnLoadMoreListener(new RefreshListView.IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {

				if (!mIsTask) {

					// Paging uses the last item of the most recent response. Example: a page of 10
					// sends item 9's send time with flag "1". An empty page stops without a
					// request, and with no response yet a full refresh is made.
					if (mUserMessageInfoListBean != null&& mUserMessageInfoListBean.getUserMessage() != null) {

						int count = mUserMessageInfoListBean.getUserMessage().size();
						if (count == 0) {
							mPullListView.onLoadMoreComplete(false);
							return;
						}
						int curPosition = count - 1;
						cloudUserMessageListTask(mUserMessageInfoListBean.getUserMessage().get(curPosition).getSend_time(), false);
					}else{
						cloudUserMessageListTask(0, true);
					}
				} else {
					mPullListView.onLoadMoreComplete(false);
				}
			}
		});
	}


	/**
	 * The flag is "0" for refresh and "1" for load-more; the name comes from the inherited user
	 * preferences.
	 */
	private void cloudUserMessageListTask(long time, boolean isRefresh) {

		if (isNetworkConnected()) {

			mIsRefresh = isRefresh;

			mIsTask = true;

			UserMessageListAsyncTask task = new UserMessageListAsyncTask();
			if (isRefresh) {
				task.setUserMessageListParam(mUserSp.getString("user", ""),time, "0");
			}else{
				task.setUserMessageListParam(mUserSp.getString("user", ""),time, "1");
			}
			task.setUserMessageListListener(this);
			task.executeNetworkTask();

		} else {
			// Offline, both indicators are closed and mIsTask is left as it was.
			finishLoading();
			setListViewChange();
			showBaseDialog(R.string.network_disconnection);
		}
	}

	@Override
	public void onDataLoadFinished(Object result) {

		// The busy state is cleared before the result is read, so errors do not block later pulls.
		setBoolean();

		setListViewChange();

		mUserMessageInfoListBean = (UserMessageInfoListBean) result;
		
		if (mUserMessageInfoListBean.getRet() == AppGlobal.SUCCESSFUL	&& !mUserMessageInfoListBean.getRetMessage().equals("")) {

			if (mIsRefresh) {

				mMessageData.clear();
				
				// An empty refresh clears the list and shows the no-message panel.
				if(mUserMessageInfoListBean.getCount()!=0){
					mMessageData.addAll(mUserMessageInfoListBean.getUserMessage());
					mRl_no_message.setVisibility(View.GONE);
				}else{
					
					mRl_no_message.setVisibility(View.VISIBLE);
				}
				
				Log.i("dev","000001");
				mAdapter.notifyDataSetChanged();
			} else {
				
				// An empty load-more keeps the list and only shows a toast.
				if(mUserMessageInfoListBean.getCount()!=0){
					mMessageData.addAll(mUserMessageInfoListBean.getUserMessage());
				}else{
					
					showTost(R.string.no_message_list);
				}
			}

			Log.i("dev","000002");
			mAdapter.notifyDataSetChanged();
			
		} else if(mUserMessageInfoListBean.getRet() == AppGlobal.MESSAG_ERROR_CODE){
			
			showBaseDialog(R.string.timeout);
			
		}else{
		
			showBaseDialog(R.string.abnormal_server);
		
		}
	}

	private void setListViewChange() {
		
		mPullListView.onRefreshComplete();
		mPullListView.onLoadMoreComplete(false);

	}

	private void setBoolean() {

		finishLoading();
		mIsTask = false;

	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();

	}
}
