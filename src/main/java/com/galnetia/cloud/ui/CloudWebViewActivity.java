/*
 * Shows one URL from the intent in a WebView with back, forward and refresh buttons. showError
 * swaps the page for an error panel when the URL is empty or a load fails. mIsError links the
 * client callbacks: onPageStarted clears it, onReceivedError sets it, and onPageFinished brings
 * the page back only when no error came in between. When the screen is not opened from the message
 * list and the intent carries a msg_id, that id is sent to the server once at start, and the
 * answer is only logged.
 */
package com.galnetia.cloud.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.cloud.listener.MessageIdListener;
import com.galnetia.cloud.service.task.MessageIdAsyrtask;
import com.galnetia.cloud.utils.LogUtils;

/**
 * 显示消息的网页。extras: url, title, isMsgLoad(从消息列表打开，列表已标记已读), msg_id(推送消息的id)
 */
public class CloudWebViewActivity extends CloudBaseActivity implements View.OnClickListener, MessageIdListener {

	private String tag = "CloudWebViewActivity";

	private WebView mWebView;
	private ProgressBar mPb;
	private TextView mTv_title;
	private RelativeLayout mRl_sorry;
	private Button mBt_return;
	private Button mBt_forward;
	private Button mBt_refresh;

	private String mUrl;
	/**
	 * Set by showError and cleared when a load starts or on refresh; only onPageFinished reads it.
	 */
	private boolean mIsError = false;

	@Override
	public void initLayout() {
		setContentView(R.layout.cloud_activity_webview);
		mTv_title = (TextView) findViewById(R.id.tv_titile);
		mWebView = (WebView) findViewById(R.id.wv);
		mPb = (ProgressBar) findViewById(R.id.pb);
		mRl_sorry = (RelativeLayout) findViewById(R.id.rl_sorry);
		mBt_return = (Button) findViewById(R.id.bt_return);
		mBt_forward = (Button) findViewById(R.id.bt_forward);
		mBt_refresh = (Button) findViewById(R.id.bt_refresh);

		mUrl = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		mTv_title.setText(title == null ? "" : title);

		// The client must be in place before loadUrl below, so that the first page's start, error
		// and finish callbacks reach it.
		initWebView();
		registerBackButtonListener();

		if (!getIntent().getBooleanExtra("isMsgLoad", false)) {
			// -1, the default when the extra is absent, means there is no message to report.
			long msgId = getIntent().getLongExtra("msg_id", -1);
			if (msgId != -1 && isNetworkConnected()) {
				// 从推送打开：告诉服务器该消息已读
				MessageIdAsyrtask task = new MessageIdAsyrtask();
				task.setMessageIdParam(msgId, 0);
				task.setOnMessageIdListener(this);
				task.executeNetworkTask();
			}
		}

		// With an empty or missing URL nothing is ever loaded, and the refresh button also does
		// nothing, so the error panel stays.
		if (TextUtils.isEmpty(mUrl)) {
			showError();
			showTost(R.string.no_url);
		} else {
			mWebView.loadUrl(mUrl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new load clears the earlier error, so a retry that succeeds can show the page
				// again.
				mIsError = false;
				mPb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mPb.setVisibility(View.GONE);
				// onPageFinished also runs after a failed load, so the flag keeps the error panel
				// up in that case.
				if (!mIsError) {
					mRl_sorry.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
				// Runs after each page, so the buttons follow the history the WebView has just
				// recorded.
				updateButtons();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showError();
			}
		});
	}

	private void showError() {
		mIsError = true;
		mPb.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		mRl_sorry.setVisibility(View.VISIBLE);
	}

	private void updateButtons() {
		mBt_return.setEnabled(mWebView.canGoBack());
		mBt_forward.setEnabled(mWebView.canGoForward());
	}

	@Override
	public void otherClick() {
		mBt_return.setOnClickListener(this);
		mBt_forward.setOnClickListener(this);
		mBt_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.bt_return) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (vId == R.id.bt_forward) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		} else if (vId == R.id.bt_refresh) {
			if (!TextUtils.isEmpty(mUrl)) {
				// Cleared here and cleared again by onPageStarted when the load begins.
				mIsError = false;
				// getUrl is null while the view holds no page. reload would then have nothing to
				// repeat, so mUrl is loaded instead.
				if (mWebView.getUrl() == null) {
					mWebView.loadUrl(mUrl);
				} else {
					mWebView.reload();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the page history first and closes the screen only when no history is
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMessageID(Object obj, int position) {
		// The server's answer is only logged; the screen does not change because of it.
		LogUtils.ui(tag, "mark read: " + obj);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity is torn down, which releases its resources.
		mWebView.destroy();
		super.onDestroy();
	}
}
