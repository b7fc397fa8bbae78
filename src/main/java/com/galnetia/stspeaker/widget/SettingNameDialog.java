/*
 * Shows a dialog for renaming a node, with the name limited to 15 UTF-8 bytes; the user cannot
 * cancel it by touching outside or pressing back. initWindowData fills the field from the saved
 * Bluetooth2Device record when one exists, and otherwise from the node's own name. A text watcher
 * cuts the input back to 15 bytes and updates the byte counter. OK passes the name with trailing
 * whitespace removed to the listener. The locate row toggles between two states and calls
 * onSettingNameStart or onSettingNameFinished(null). initWindowData and dismiss use views bound in
 * onCreate, so the dialog must be created first.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.SettingNameListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class SettingNameDialog extends Dialog implements View.OnClickListener{
	private EditText edit_name;
	private View locateBtnView;
	private Button btn_locate;
	private ThTextView btn_cancle;
	private ThTextView btn_ok;
	private ThTextView tv_count;
	private SettingNameListener listener;
	private String new_name;
	private int selectionAdd;
	private Context mContext;
	public SettingNameDialog(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input_name);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext=getContext();
		initView();
	}

	private void initView() {
		locateBtnView = findViewById(R.id.ln_locate);
		locateBtnView.setOnClickListener(this);
		btn_locate = (Button)findViewById(R.id.btn_locate);
		// The tag records the locate state: "2" is off with the normal background, and "1" is on
		// with the pressed background.
		btn_locate.setTag("2");
		btn_locate.getParent().requestDisallowInterceptTouchEvent(true);
		
		btn_ok = (ThTextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancle = (ThTextView) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		tv_count = (ThTextView) findViewById(R.id.tv_count);
		edit_name = (EditText) findViewById(R.id.edt_name);
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				new_name = s.toString();
				int n = 0;
				try {
					// Counts UTF-8 bytes, not characters, so one CJK character uses 3 of the 15.
					n = new_name.getBytes("UTF-8").length;
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (before == 0 || before == 1) {
					selectionAdd = start + count;
				}
				// setText re-enters this watcher, so the last character is dropped one at a time
				// until the byte count is 15 or less. For example, six 3-byte characters (18
				// bytes) drop to five (15 bytes), and the counter is updated in that nested call.
				if (n > 15) {
					edit_name.setText(new_name.substring(0,
							new_name.length() - 1));
				}
				else {
					tv_count.setText(String.format("%d", n) + "/15");
					Log.i("GALNETIA", String.format(
							"onEditNodeName String input = %s", new_name));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				// Empty or whitespace-only text is rejected and the dialog stays open. Only
				// trailing whitespace is stripped, so "Lamp  " is sent as "Lamp".
				if (new_name != null && new_name.replaceAll("\\s*$", "").length() > 0) {
					collapseSoftInputMethod(v);
					dismiss();
					listener.onSettingNameFinished(new_name.replaceAll("\\s*$", ""));
				}
				break;
			case R.id.btn_cancle:
				collapseSoftInputMethod(v);
				dismiss();
				break;
			case R.id.ln_locate:
				// Tag "2" means off: switch to on and start locating. Otherwise switch back to off
				// and report finished with a null name.
				if("2".equals(String.valueOf(btn_locate.getTag()))){
					btn_locate.setBackgroundResource(R.drawable.btn_locate_pressed_selector);
					btn_locate.setTag("1");
					listener.onSettingNameStart();
				}else{
					btn_locate.setBackgroundResource(R.drawable.btn_locate_normal_selector);
					btn_locate.setTag("2");
					listener.onSettingNameFinished(null);
				}
				break;
			default:
				break;
		}

	}
	@Override
	public void dismiss() {
		// Resets the locate toggle so that the dialog starts in the off state the next time it is
		// shown.
		btn_locate.setBackgroundResource(R.drawable.btn_locate_normal_selector);
		btn_locate.setTag("2");
		super.dismiss();
	}
	private void collapseSoftInputMethod( View view) {
		// 关闭软键盘输入法
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_IMPLICIT_ONLY hides the keyboard only if the user did not open it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void setOnNameChangedListener(SettingNameListener _listener) {
		listener = _listener;
	}

	public void initWindowData(NodeInfo nodeInfo, boolean isMaster) {
		String name = nodeInfo.getNodeName();
		// With no node name, the field, hint and counter are left as they were.
		if (name == null) {
			Log.e("GALNETIA", "onEditNodeName String is null");
			return;
		}
		if(isMaster){
			edit_name.setHint(SLSmartSpeakerConfig.masterDefaultName);
			Bluetooth2Device deviceMaster=Bluetooth2DeviceSqlite.getSingleton(mContext).findDevice(nodeInfo.getMacAddress());
			if(deviceMaster!=null){
				edit_name.setText(deviceMaster.getDeviceName());
			}else{
				edit_name.setText(name);
			}
		}else{
			edit_name.setHint(SLSmartSpeakerConfig.slaveDefaultName);
			// Formats the address as zero-padded hex with a 0X prefix, so 0x1A2B becomes
			// "0X00001A2B". The next line drops the prefix and looks up "00001A2B".
			String value = String.format("%1$#010X",Long.valueOf(nodeInfo.getNodeAddr()));
			String str=value.substring(value.indexOf("X")+1, value.length());
			Bluetooth2Device device=Bluetooth2DeviceSqlite.getSingleton(mContext).findDevice(str);
			if(device!=null){
				edit_name.setText(device.getDeviceName());
			}else{
				edit_name.setText(name);
			}
		}
		
		CharSequence text = edit_name.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			// Places the cursor after the last character of the loaded name.
			Selection.setSelection(spanText, text.length());
		}
		// This counts UTF-8 bytes, matching the count the watcher set during setText.
		tv_count.setText(String.format("%d", text.toString().getBytes(Charset.forName("UTF-8")).length) + "/15");
		// The locate row is hidden whenever the dialog is filled for a node.
		locateBtnView.setVisibility(View.GONE);
	}
	
	public void show() {
		// Set before super.show() so that the keyboard opens along with the dialog.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.show();
	}
}
