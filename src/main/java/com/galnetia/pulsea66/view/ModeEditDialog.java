/*
 * Shows a dialog with one SeekBar that sets the cycle value of a lamp scene for one of two modes,
 * plus a button that restores that mode's default cycle. The bar runs against the cycle: progress
 * equals the mode's slow bound minus the cycle, so moving the thumb right sends a smaller cycle.
 * Each change is sent through ServiceManager.setLampSceneMode, and checkGatt then checks its
 * RespResult before the OnCycleChangedListener is told. The Context passed in must be a
 * BaseTransportActivity, because every send casts it to one for checkGatt.
 */
package com.galnetia.pulsea66.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.pulsea66.activity.BaseTransportActivity;
import com.galnetia.pulsea66.service.ServiceManager;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SearchAndConnectActivity;
import com.galnetia.stspeaker.listener.CommutionStateListener;
import com.galnetia.stspeaker.manager.AppManager;
import com.galnetia.stspeaker.widget.CommutionErrDialog;

public class ModeEditDialog extends Dialog {

    private OnCycleChangedListener onCycleChangedListener;
	private SeekBar speek_control;
	private Mode mode;
	private ServiceManager mManager;
	private Context context;
	private TextView mode_default;
	/**
	 * Holds only the latest RespResult; each send overwrites it, and checkGatt reads it straight
	 * away.
	 */
	private RespResult result;

	public ModeEditDialog(Context context, Mode mode,ServiceManager mManager) {
		super(context);
		this.mode = mode;
		this.mManager = mManager;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modeedit_dialog);
		initView();
	}

	public void setOnCycleChangedListener(OnCycleChangedListener onCycleChangedListener) {
        this.onCycleChangedListener = onCycleChangedListener;
    }

    /**
     * Romantic night bounds: 8 is the smallest cycle, 77 the largest and 14 the default, so the
     * bar range is 77 - 8 = 69.
     */
    private static int ROMANTICMODE_DEFAULT_SLOWSPEED = 77;
    private static int ROMANTICMODE_DEFAULT_HIGHSPEED = 8;
    private static int ROMANTICMODE_DEFAULT_SPEED = 14;
    private static int maxProgress_mode_romactic =ROMANTICMODE_DEFAULT_SLOWSPEED-ROMANTICMODE_DEFAULT_HIGHSPEED;
    /**
     * Colors mode follows the same scheme: cycles run from 30 to 255 with a default of 50, so the
     * bar range is 255 - 30 = 225.
     */
    private static int COLORMODE_DEFAULT_SLOWSPEED = 255;
    private static int COLORMODE_DEFAULT_HIGHSPEED = 30;
    private static int COLORMODE_DEFAULT_SPEED = 50;
    private static int maxProgress_mode_colors =COLORMODE_DEFAULT_SLOWSPEED-COLORMODE_DEFAULT_HIGHSPEED;
	public enum Mode {
		ROMANTICNIGHT, COLORS
	}
	/**
	 * Must run after setContentView, because it looks up views in the dialog layout; the default
	 * button's listener uses speek_control, which is assigned further down but is only read once a
	 * click arrives.
	 */
	private void initView() {
	    mode_default = (TextView) findViewById(R.id.mode_default);
	    mode_default.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (mode) {
                case ROMANTICNIGHT:
                    // Scene code 4 is sent for romantic night and 0 for colors, each with the
                    // cycle value as the second argument.
                    result = mManager.setLampSceneMode(4, ROMANTICMODE_DEFAULT_SPEED);
                    checkGatt(result, (BaseTransportActivity) context);
                    // Moves the thumb to the default: 69 - (14 - 8) = 63, which a later release
                    // turns back into 77 - 63 = 14.
                    speek_control.setProgress(maxProgress_mode_romactic-(ROMANTICMODE_DEFAULT_SPEED-ROMANTICMODE_DEFAULT_HIGHSPEED));
                    break;
                case COLORS:
                    result= mManager.setLampSceneMode(0, COLORMODE_DEFAULT_SPEED);
                    checkGatt(result, (BaseTransportActivity) context);
                    // For colors: 225 - (50 - 30) = 205, and on release 255 - 205 = 50.
                    speek_control.setProgress(maxProgress_mode_colors-(COLORMODE_DEFAULT_SPEED-COLORMODE_DEFAULT_HIGHSPEED));
                    break;
                }
                // Requires setOnCycleChangedListener to have been called first; the listener is
                // invoked even when checkGatt found a failed status.
                onCycleChangedListener.onCycleChanged();
            }
        });
		speek_control = (SeekBar) findViewById(R.id.speek_control);
		switch (mode) {
		case ROMANTICNIGHT:
			speek_control.setMax(maxProgress_mode_romactic);
			// Starts the thumb at the stored cycle; a stored value outside 8..77 maps outside
			// 0..69 and is clamped by the SeekBar.
			speek_control.setProgress(maxProgress_mode_romactic-(AppSession.getRomanticModeChangeCycle()-ROMANTICMODE_DEFAULT_HIGHSPEED));
			break;
		case COLORS:
			speek_control.setMax(maxProgress_mode_colors);
			speek_control.setProgress(maxProgress_mode_colors-(AppSession.getColorsModeChangeCycle()-COLORMODE_DEFAULT_HIGHSPEED));
			break;

		}
		speek_control
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// Only the release of the thumb sends a command, so one drag sends one command
					// rather than one per step; e.g. colors progress 0 sends cycle 255, and
					// progress 225 sends 30.
					public void onStopTrackingTouch(SeekBar seekBar) {
						int progress = 0;
						switch (mode) {
						case ROMANTICNIGHT:
							progress = ROMANTICMODE_DEFAULT_SLOWSPEED - seekBar.getProgress();
							result = mManager.setLampSceneMode(4, progress);
							checkGatt(result, (BaseTransportActivity) context);
							break;
						case COLORS:
							progress = COLORMODE_DEFAULT_SLOWSPEED - seekBar.getProgress();
							result= mManager.setLampSceneMode(0, progress);
							checkGatt(result, (BaseTransportActivity) context);
							break;

						}

						onCycleChangedListener.onCycleChanged();
					}
				});
	}

	/**
	 * Runs on each show: it removes the decor padding and sets the window to the full screen
	 * width, with its height wrapping the content.
	 */
	public void show() {
		super.show();

		Window win = this.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	};
	/**
	 * Does nothing unless the status is 421 or 400; then it shows a CommutionErrDialog whose
	 * callback either reopens the search screen or exits the app.
	 */
	private void checkGatt(RespResult respResult, BaseTransportActivity activity) {
		if (respResult.getStatus() == 421 || respResult.getStatus() == 400) {
			// 通信失败，提示重新连接或退出
			final CommutionErrDialog errDialog = new CommutionErrDialog(activity, R.style.MyDialog);
			errDialog.setOnCommutionListener(new CommutionStateListener() {
				@Override
				public void onLostCommutionFinished(int arg) {
					// An arg of 1 dismisses this dialog, starts SearchAndConnectActivity with type
					// "pulse" as a new task with the activities above it cleared, and finishes the
					// current activity; any other arg dismisses the dialog and exits the app
					// through AppManager.
					if (arg == 1) {
						ModeEditDialog.this.dismiss();
						Intent searchIntent = new Intent(activity, SearchAndConnectActivity.class);
						searchIntent.putExtra("type", "pulse");
						searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(searchIntent);
						activity.finish();
					} else {
						ModeEditDialog.this.dismiss();
						AppManager.getAppManager().AppExit(activity.getApplicationContext());
					}
				}

			});
			errDialog.show();
		}
	}
	/**
	 * Fired after each cycle command, whether it came from the default button or from the end of a
	 * drag.
	 */
	public static interface OnCycleChangedListener{
        public void onCycleChanged();
    }

}
