/*
 * Shows a two-page onboarding tip screen with animated images, then sends the user to
 * SearchAndConnectActivity. onCreate opens the preferences and wires every clickable view to the
 * single onClick switch. initGif picks Chinese or English animations through isZh. onResume clears
 * the first-start flag. The help dialog is created in showHelpDialog, and its confirm button is
 * handled by the same onClick, which dismisses the dialog stored in the shared field.
 */
package com.galnetia.stspeaker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnetia.pulsea66.view.ThTextView;
import com.galnetia.stspeaker.R;

import java.util.Locale;

public class GalnetiaTipsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * FIRSTSTART names the preferences file and ISFIRSTSTART the boolean key written in onResume.
	 */
	public static final String FIRSTSTART = "firstStart";
	public static final String ISFIRSTSTART = "isFirstStart";
	private LinearLayout tips_page1;
	private ThTextView next_tip_1;
	private ImageView tips_finish_1;
	private SimpleDraweeView tips_gif1;
	
	private LinearLayout tips_page2;
	private ThTextView next_tip_2;
	private ImageView tips_finish_2;
	private SimpleDraweeView tips_gif2;
	private LinearLayout dialog_tip;
	private SharedPreferences sp;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galnetia_tips);
		// sp must be assigned here because onResume, which always follows onCreate, uses it.
		sp = getSharedPreferences(FIRSTSTART, MODE_PRIVATE);
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences.Editor editor = sp.edit();
		// Writes false each time the screen comes to the foreground, so the flag is cleared once
		// the tips have been shown at least once; apply saves it without blocking the UI thread.
		editor.putBoolean(ISFIRSTSTART, false);
		editor.apply();
	}
	
	private void initUI(){
		tips_page1 = (LinearLayout) findViewById(R.id.tips_page1);
		tips_gif1 = (SimpleDraweeView) findViewById(R.id.tips_gif1);
		tips_finish_1  = (ImageView) findViewById(R.id.tips_finish_1);
		next_tip_1 = (ThTextView) findViewById(R.id.next_tip_1);
		// Every listener is this activity, so each click is resolved by view id in onClick.
		tips_finish_1.setOnClickListener(this);
		next_tip_1.setOnClickListener(this);
		
		tips_page2 = (LinearLayout) findViewById(R.id.tips_page2);
		tips_gif2 = (SimpleDraweeView) findViewById(R.id.tips_gif2);
		tips_finish_2  = (ImageView) findViewById(R.id.tips_finish_2);
		next_tip_2 = (ThTextView) findViewById(R.id.next_tip_2);
		tips_finish_2.setOnClickListener(this);
		next_tip_2.setOnClickListener(this);
		
		dialog_tip =  (LinearLayout) findViewById(R.id.dialog_tip);
		dialog_tip.setOnClickListener(this);
		
		// Must run after the findViewById calls, because it sets controllers on tips_gif1 and
		// tips_gif2.
		initGif();
	}
	
	private void initGif() {
		Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.tips_1);
		Uri uri1_english = Uri.parse("res://" + getPackageName() + "/" + R.drawable.tips_1_gif_english);
		// Auto-play makes the animated image start as soon as it has loaded.
		DraweeController mDraweeController =  Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(isZh() ? uri : uri1_english)
                .build();
		tips_gif1.setController(mDraweeController);
		
		
		Uri uri1 = Uri.parse("res://" + getPackageName() + "/" + R.drawable.tips_2);
		Uri uri2_english = Uri.parse("res://" + getPackageName() + "/" + R.drawable.tips_2_gif_english);
		DraweeController mDraweeController2 =  Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setUri(isZh() ? uri1 : uri2_english)
                .build();
		tips_gif2.setController(mDraweeController2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both finish buttons and the second page's next button share this branch, so the tips can
		// be left from either page.
		case R.id.tips_finish_1:
		case R.id.tips_finish_2:
		case R.id.next_tip_2:
			Intent intent = new Intent(GalnetiaTipsActivity.this , SearchAndConnectActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.next_tip_1://显示page2
			// Paging only goes forward; nothing switches back to page 1.
			tips_page1.setVisibility(View.GONE);
			tips_page2.setVisibility(View.VISIBLE);
			break;
		case R.id.dialog_tip:
			showHelpDialog();
			break;
		// confirm exists only inside the dialog, so dialog has already been set by showHelpDialog
		// when this case runs.
		case R.id.confirm:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
	
	private void showHelpDialog(){
		// Each call creates a new dialog and overwrites the field. show comes before
		// setContentView so that the inflated layout replaces the content of the dialog that is
		// already showing.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Inflating with a null root means the layout is not attached to, or sized against, a
		// parent.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_help, null); 
		dialog.setContentView(layout);
		TextView confirm = (TextView) layout.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}
	
	private boolean isZh() {  
	      Locale locale = getResources().getConfiguration().locale;  
	      String language = locale.getLanguage(); 
	      
	      // getLanguage gives a lowercase code, so "zh" returns true and "en" returns false.
	      if (language.endsWith("zh"))  
	          return true;  
	      else  
	          return false;  
	 } 
}
