/*
 * A prompt dialog that cannot be cancelled, with a checkbox row and an OK button, which stores
 * whether this prompt should be shown again. The flag is read from SLSmartSpeakerConfig in
 * onCreate and flipped in memory by each tap on the row. It is written back only on OK, after
 * which the dialog dismisses and notifies the optional listener.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;

public class PluseLinkPromptDialog extends Dialog implements View.OnClickListener {

	private ThTextView btn_ok;
	private ImageView iv_checkbox;
	private PluseLinkTwoTypePromptListener listener;
	private boolean showPluseLinkTwoTypePrompt;
	@Override
	public void show() {
		super.show();
	}
	
	public PluseLinkPromptDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_link_type);
		// Outside taps and the back key cannot close the dialog, so the user leaves through OK,
		// which saves the flag.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initView();
		
		showPluseLinkTwoTypePrompt = SLSmartSpeakerConfig.showPluseLinkTwoTypePrompt();
	}


	private void initView() {

		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
		findViewById(R.id.ll_checkbox).setOnClickListener(this);
		
		btn_ok = (ThTextView) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The flag is saved before dismissing, and the listener, if set, runs after dismiss.
			SLSmartSpeakerConfig.setPluseLinkTwoTypePrompt(showPluseLinkTwoTypePrompt);
			dismiss();
			if (listener != null) {
				listener.onPluseLinkTwoTypePromptFinished();
			}
			break;
		case R.id.ll_checkbox:
			// The selected image means "don't show again". A tap while the flag is true shows the
			// tick and sets it false, and a second tap reverses both.
			if(showPluseLinkTwoTypePrompt){
				iv_checkbox.setImageResource(R.drawable.a66_checkbox_red_selected_selector);
				showPluseLinkTwoTypePrompt = false;
			}else{
				iv_checkbox.setImageResource(R.drawable.a66_checkbox_red_normal_selector);
				showPluseLinkTwoTypePrompt = true;
			}
			break;

		default:
			break;
		}
	}

	public void setOnPluseLinkTwoTypePromptListener(PluseLinkTwoTypePromptListener _listener) {
		listener = _listener;
	}
	
	public  interface PluseLinkTwoTypePromptListener{
		public void onPluseLinkTwoTypePromptFinished();
	}
	 
}
