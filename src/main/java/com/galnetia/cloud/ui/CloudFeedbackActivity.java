/*
 * Shows a feedback form with a live character counter and a collapsible list of earlier feedback
 * fetched from the server. Tapping the list header opens or closes the list and loads the first
 * page only while mData is empty. Pulling down refetches from time "0", and pulling up passes the
 * time of the last loaded item with mode "1". Every list request reports to
 * onFeedbackListMessageListener, which reads mIsModeData to choose between replacing mData and
 * appending to it, then creates the adapter once and notifies it. Submitting sends the trimmed
 * text through FeedbackAsyncTask and clears the field on success.
 */
package com.galnetia.cloud.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.cloud.bean.FeedBackMessageBean;
import com.galnetia.cloud.bean.FeedbackInfoBean;
import com.galnetia.cloud.bean.FeedbackListInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.listener.FeedbackListMessageListener;
import com.galnetia.cloud.listener.FreedbackListener;
import com.galnetia.cloud.service.task.FeedbackAsyncTask;
import com.galnetia.cloud.service.task.FeedbackListAsyncTask;
import com.galnetia.cloud.ui.adapter.FeedBackAdapter;
import com.galnetia.cloud.ui.view.PullToRefreshBase;
import com.galnetia.cloud.ui.view.PullToRefreshListView;
import com.galnetia.cloud.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈。
 */
public class CloudFeedbackActivity extends CloudBaseActivity implements View.OnClickListener, TextWatcher,
        FeedbackListMessageListener, FreedbackListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private String tag = "CloudFeedbackActivity";

    private Button mBt_back; // 返回
    private TextView mTv_write_number; // 字数显示
    private EditText mEt_feedcontent; // 反馈内容
    private Button mBt_send; // 提交
    private LinearLayout mLl_feedlist; // 历史信息列表
    private TextView mTv_feedname; // 查看以往反馈
    private ImageView mIv_icon_feed; // 左右箭头图
    private RelativeLayout mRl_nomessage; // 无信息
    private FeedbackListInfoBean mFeedbackListInfoBean;
    private FeedbackInfoBean mFeedbackInfoBean;

    /**
     * Used as the denominator of the counter text, e.g. "(12/500)" after twelve characters.
     */
    private int TEXT_LENGTH = 500; // 字符数
    private boolean mIsListView = true; // 值为真，表示listView还没打开，对应的箭头为向右
    private PullToRefreshListView mPullToRefreshListView; // 自定义ListView
    private ListView mLv_pull; // 真正的listView
    FeedBackAdapter mAdapter; // 信息列表适配器
    List<FeedBackMessageBean> mData = new ArrayList<FeedBackMessageBean>(); // 列表集合
    private boolean mIsModeData; // 下拉时刷新还是懒加載
    private boolean mIsloading; // 控制请求时的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置键盘显示模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.cloud_activity_feedback);

        mBt_back = (Button) findViewById(R.id.bt_back);
        mBt_back.setOnClickListener(this);

        mTv_write_number = (TextView) findViewById(R.id.tv_write_number);
        mEt_feedcontent = (EditText) findViewById(R.id.et_feedcontent);

        mBt_send = (Button) findViewById(R.id.bt_send);
        mBt_send.setOnClickListener(this);

        mLl_feedlist = (LinearLayout) findViewById(R.id.ll_feedlist);
        mLl_feedlist.setOnClickListener(this);

        mTv_feedname = (TextView) findViewById(R.id.tv_feedname);
        mIv_icon_feed = (ImageView) findViewById(R.id.iv_icon_feed);

        mRl_nomessage = (RelativeLayout) findViewById(R.id.rl_nomessage);

        // listView初始化操作
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pull);
        // BOTH enables pulling in either direction, which leads to onPullDownToRefresh and
        // onPullUpToRefresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLv_pull = mPullToRefreshListView.getRefreshableView();
        // The inner list stays hidden until the header is tapped; refreshUI toggles its
        // visibility.
        mLv_pull.setVisibility(View.INVISIBLE);

        initSource();
        registerBackButtonListener();
    }

    private void initSource() {

    }

    @Override
    public void otherClick() {
        mEt_feedcontent.addTextChangedListener(this);
        mEt_feedcontent.addTextChangedListener(this);
        // 下拉刷新修改
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt_back) {
            finish();
        } else if (vId == R.id.bt_send) {
            cloudSendFeedbackTask();
        } else if (vId == R.id.ll_feedlist) {
            refreshUI();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the length from the field itself rather than from s, and updates the counter on
        // every edit.
        int contextLength = mEt_feedcontent.getText().toString().length();
        mTv_write_number.setText("(" + contextLength + "/" + TEXT_LENGTH + ")");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 刷新显示列表
     */
    private void refreshUI() {
        // mIsListView being true means the list is closed, so a tap on a closed list opens it and
        // a tap on an open one closes it.
        if (mIsListView) {
            // 打开列表
            mTv_feedname.setText(getString(R.string.fold_feedback));
            mLv_pull.setVisibility(View.VISIBLE);
            mIv_icon_feed.setImageResource(R.drawable.cloud_feed_icon_dodwn);
            mIsListView = false;
            // Opening counts as a fresh load, so if a request follows, its callback replaces mData
            // instead of appending.
            mIsModeData = true;
            // Loaded items are kept across closing and reopening, so a request with time "0" goes
            // out only while nothing has been loaded yet.
            if (mData == null || mData.size() == 0) { // 集合中数据为0时请求一次列表
                cloudFeedBackListMesasgeTask("0");
            }
        } else {
            // 关闭列表
            mRl_nomessage.setVisibility(View.INVISIBLE);
            mLv_pull.setVisibility(View.INVISIBLE);
            mTv_feedname.setText(getString(R.string.query_back));
            mIv_icon_feed.setImageResource(R.drawable.cloud_feed_icon_right);
            mIsListView = true;
        }

    }

    /**
     * 查看反馈信息列表
     * 
     * @param msg_time
     *            请求的时间
     */
    private void cloudFeedBackListMesasgeTask(String msg_time) {
        if (isNetworkConnected()) {
            startLoading();
            mIsloading = true;
            FeedbackListAsyncTask task = new FeedbackListAsyncTask();
            // Mode "0" goes with a refresh that replaces the list, and "1" with loading more that
            // appends, matching how the callback treats the result.
            if (mIsModeData) {
                task.setFeedbackListMessageParam(mUserSp.getString("user", ""), msg_time, "0");
            } else {
                task.setFeedbackListMessageParam(mUserSp.getString("user", ""), msg_time, "1");
            }
            task.setsetFeedbackListMessageListener(this);
            task.executeNetworkTask();
        } else {
            // No loading dialog was started on this path, so there is nothing to close.
            showBaseDialog(R.string.network_disconnection);
        }
    }

    @Override
    public void onFeedbackListMessageListener(Object result) {
        // Ends the pull animation and the loading dialog first, so both stop on error results too.
        mPullToRefreshListView.onRefreshComplete();
        finishLoading();
        mFeedbackListInfoBean = (FeedbackListInfoBean) result;
        LogUtils.ui(tag, mFeedbackListInfoBean.getRetMessage());
        mIsloading = false;
        // Only a SUCCESSFUL code with a non-empty message updates the list; any other result
        // leaves mData and the views unchanged and shows no dialog.
        if (mFeedbackListInfoBean.getRet() == AppGlobal.SUCCESSFUL
                && !mFeedbackListInfoBean.getRetMessage().equals("")) {
            if (mIsModeData) { // 下拉刷新
                // A refresh with a non-zero count replaces every item; a zero count keeps the old
                // items in mData but hides the list and shows the empty view.
                if (mFeedbackListInfoBean.getCount() != 0) { // 判断此时信息是否为空
                    LogUtils.ui(tag, "" + mFeedbackListInfoBean.getFeedbackList().size()); // 查看请求条数
                    mData.clear();
                    mData.addAll(mFeedbackListInfoBean.getFeedbackList());
                    LogUtils.ui(tag, "添加到集合后的数据大小==" + mData.size());
                    mRl_nomessage.setVisibility(View.INVISIBLE);
                    mLv_pull.setVisibility(View.VISIBLE);
                } else {
                    mRl_nomessage.setVisibility(View.VISIBLE);
                    mLv_pull.setVisibility(View.INVISIBLE);
                }
            } else { // 懒加载
                // Loading more appends after the last item; a zero count only shows a toast and
                // leaves the list as it is.
                if (mFeedbackListInfoBean.getCount() != 0) {// 判断此时信息列表是否是空数据
                    LogUtils.ui(tag, "懒加载");
                    mData.addAll(mFeedbackListInfoBean.getFeedbackList());
                } else {
                    showTost(R.string.no_message_list);
                }
            }
            // The adapter wraps mData itself, so the clear and addAll calls above become visible
            // through notifyDataSetChanged without a new adapter.
            if (mAdapter == null) {
                mAdapter = new FeedBackAdapter(mData, this);
                mLv_pull.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提交反馈意见
     */
    private void cloudSendFeedbackTask() {
        if (isNetworkConnected()) {
            String content = mEt_feedcontent.getText().toString().trim();
            // Text that is only whitespace trims to empty and is ignored without any message.
            if (!TextUtils.isEmpty(content)) {
                setLoadingMsg(getString(R.string.alert_pls_waiting));
                startLoading();
                FeedbackAsyncTask task = new FeedbackAsyncTask();
                task.setFeedbackParam(mUserSp.getString("user", ""), content);
                task.setFreedbackListener(this);
                task.executeNetworkTask();
            }
        } else {
            showBaseDialog(R.string.network_disconnection);
        }
    }

    @Override
    public void onFreebackListener(Object result) {
        finishLoading();
        mFeedbackInfoBean = (FeedbackInfoBean) result;
        // result is checked for null before it is used; a null result shows the server error
        // dialog.
        if (result != null && mFeedbackInfoBean.getRet() == AppGlobal.SUCCESSFUL
                && !mFeedbackInfoBean.getRetMessage().equals("")) {
            // Clearing the field fires onTextChanged, which resets the counter to "(0/500)".
            mEt_feedcontent.setText("");
            showBaseDialog(R.string.feedback_success);
        } else if (result != null && mFeedbackInfoBean.getRet() == AppGlobal.MESSAG_ERROR_CODE) {
            showBaseDialog(R.string.timeout);
        } else {
            showBaseDialog(R.string.abnormal_server);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsModeData = true;
        // A refresh runs only when something is already loaded; with an empty list the pull just
        // ends its animation, since the first load comes from refreshUI. Pulls show no loading
        // dialog and skip the network check.
        if (mData != null && mData.size() > 0) {
            FeedbackListAsyncTask task = new FeedbackListAsyncTask();
            task.setFeedbackListMessageParam(mUserSp.getString("user", ""), "0", "0");
            task.setsetFeedbackListMessageListener(this);
            task.executeNetworkTask();
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsModeData = false;
        if (mData != null && mData.size() > 0) {
            FeedbackListAsyncTask task = new FeedbackListAsyncTask();
            task.setFeedbackListMessageParam(mUserSp.getString("user", ""),
                    Long.toString(mData.get(mData.size() - 1).getFeedback_time()), "1");
            task.setsetFeedbackListMessageListener(this);
            task.executeNetworkTask();
        } else {
            // Nothing loaded yet means there is no last item to page from, so the pull animation
            // is ended at once.
            mPullToRefreshListView.onRefreshComplete();
        }
    }
}
