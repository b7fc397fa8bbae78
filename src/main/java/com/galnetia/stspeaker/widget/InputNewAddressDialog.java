/*
 * A dialog that collects a short text entry and passes it to an AddNewDeviceListener when OK is
 * pressed. The content view starts invisible. On the first global layout pass the dialog stretches
 * its inner layout to the screen width. It then either overlays a guide view with both buttons
 * disabled, or focuses the edit box and raises the soft keyboard, and only after that does it
 * reveal the content. A text watcher keeps new_name and the "n/8" counter in step with the edit
 * box.
 */
package com.galnetia.stspeaker.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.AddNewDeviceListener;
import com.galnetia.stspeaker.listener.MyClickButtonListener;
import com.galnetia.stspeaker.util.GuideUtil;

public class InputNewAddressDialog extends Dialog implements View.OnClickListener,MyClickButtonListener{

	private EditText edit_name;
	private ThTextView btn_ok, btn_cancle,tv_count;
	private String new_name;
	private AddNewDeviceListener listener;
	private Context			mContext;
	private LinearLayout ll_dialog;
	private ViewGroup  mainLayout;
	private View view;
	GuideViewLayout mGuideViewLayout;
	private Handler handler = new Handler();
	/**
	 * Guards the layout callback so that sizing, guide setup and reveal run once, even if the
	 * listener fires again (it is not removed below SDK 16).
	 */
	private boolean hasGet = false;

	public InputNewAddressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = getLayoutInflater().inflate(R.layout.dialog_input_address, null);
		// Stays hidden until the first layout pass has set the width and the guide or keyboard, so
		// the unsized layout is never seen.
		view.setVisibility(View.INVISIBLE);
		setContentView(view);
		initView();	
	}

	private void initView() {
		mContext.getResources();

		ll_dialog = (LinearLayout) findViewById(R.id.input_dialog_layout);
		mainLayout = (ViewGroup) findViewById(R.id.input_dialog);
		btn_ok = (ThTextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancle = (ThTextView) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
		tv_count = (ThTextView) findViewById(R.id.tv_count);
		edit_name = (EditText) findViewById(R.id.edt_name);
		edit_name.setOnTouchListener(new View.OnTouchListener() {
			// Each touch hides the guide, but only the first touch focuses the box and re-enables
			// the buttons. Returning false lets the EditText still handle the touch itself.
			boolean touch = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mGuideViewLayout != null){
					mGuideViewLayout.setVisibility(View.GONE);
				}
				if(!touch){
					edit_name.requestFocus();
					setButtonEnabled();
					touch=!touch;
				}
				return false;
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				new_name = s.toString();
				
				int  nameCount = new_name.length();
				// Typing "abc" shows "3/8". The 8 is display text only, and length is not limited
				// here.
				tv_count.setText(String.format("%d", nameCount)+"/8");
				
				Log.i("GALNETIA",String.format("onEditNodeAddr String input = %s", new_name));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		getViewLayout();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// OK does nothing while the text is empty or has never changed, because new_name stays
			// null until the watcher fires. setText in initWindowData also fires it. The listener
			// must be set before this point, as it is called without a null check.
			if (new_name != null && new_name.length() > 0) {
				// Hides the keyboard through the clicked view's window token before the dialog
				// goes away.
				collapseSoftInputMethod(v);
				listener.onInputConnectCode(new_name);
				dismiss();
			}
			break;
		case R.id.edt_name:
			setButtonEnabled();

			break;
		case R.id.btn_cancle:
			collapseSoftInputMethod(v);
			dismiss();
			break;

		default:
			break;
		}
	}

	private void setButtonEnabled() {
		btn_cancle.setEnabled(true);
		btn_ok.setEnabled(true);
	}

	private void collapseSoftInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setOnInputConnectCodeListener(AddNewDeviceListener _listener) {
		listener = _listener;

	}

	/**
	 * Needs onCreate to have run (for example after show()), since edit_name and tv_count are
	 * assigned in initView.
	 */
	public void initWindowData(String name ) {
		if (name == null) {
			Log.e("GALNETIA", "initWindowData String is null");
		} else {
			edit_name.setText(name);
			int  nameCount = name.length();
			tv_count.setText(String.format("%d", nameCount)+"/8");
		}

	}

	/**
	 * Width in pixels of the default display, read through the deprecated Display.getWidth.
	 */
	public int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	@SuppressLint("NewApi")
	private void getViewLayout() {
		ViewTreeObserver vto2 = mainLayout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener 仅在 SDK16 及以上可用
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mainLayout.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} 
				// The SDK check means older devices keep the listener registered, so this flag is
				// what stops later layout passes from repeating the setup.
				if(hasGet == false){
					hasGet = true;
					int width = getScreenWidth(mContext);
					setImageWidth(width);
					addGuideView();
					view.setVisibility(View.VISIBLE);
					Log.d("GALNETIA", "InputNewAddressActivity ll_dialog width = "+width);
				}
			
			}
		});
	}
	
	private void setImageWidth(int width){
        // The cast requires ll_dialog's parent to be a FrameLayout.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)ll_dialog.getLayoutParams();  //获取当前控件的布局对象
        param.width = width;
        ll_dialog.setLayoutParams(param);  //设置当前控件布局的宽度
    }
	
	private void addGuideView(){
		if(GuideUtil.isShowGuide() ){
			// Removes any earlier guide tagged "GuideViewLayout" so that repeated setup does not
			// stack overlays.
			if( mainLayout.getChildCount() > 0){
				mainLayout.removeView(mainLayout.findViewWithTag("GuideViewLayout"));
			}
			
			mGuideViewLayout= new  GuideViewLayout(mContext,mainLayout.findViewById(R.id.input_dialog_layout),GuideViewLayout.GuideStep.Step_Four);
			mGuideViewLayout.setOnMyClickButtonListener(this);
			mainLayout.addView(mGuideViewLayout);
			
			// The buttons stay disabled until the guide reports a click (onMyClickButtonListener)
			// or the edit box is first touched.
			btn_cancle.setEnabled(false);
			btn_ok.setEnabled(false);
			
		}
		else{
			edit_name.requestFocus();
			// The 50 ms delay lets the focus request settle before the input method is asked to
			// show the keyboard.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);   
					imm.showSoftInput(edit_name, 0);  
				}
			}, 50);
		}	
	}

	/**
	 * Callback from the guide view, which ends its lock on the buttons.
	 */
	@Override
	public void onMyClickButtonListener() {
		setButtonEnabled();
	}
	
}
