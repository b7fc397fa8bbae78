/*
 * Launch screen that shows the app version, plays two rotation animations and starts looking for a
 * device. onCreate reads the welcome flag and registers a receiver for "A66_COMPLETE", which shuts
 * down the connect manager and closes the screen. It then calls searchDevice, which either shows
 * the welcome dialog or begins the search at once. Closing the dialog also leads to
 * startSearchMasterDevice. That method either opens a Pulse or access-selector screen or asks the
 * connect manager to find a speaker, and a finished device-info query moves on to the light
 * control panel.
 */
package com.galnetia.stspeaker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.pulsea66.ActionHandler;
import com.galnetia.pulsea66.activity.PulseActivity;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.SLApplication;
import com.galnetia.stspeaker.SLSmartSpeakerConfig;
import com.galnetia.stspeaker.listener.SearchDeviceListener;
import com.galnetia.stspeaker.listener.WelcomeInfoListener;
import com.galnetia.stspeaker.manager.connect.SLSpeakerConnectManager;
import com.galnetia.stspeaker.manager.connect.activity.BaseConnectActivity;
import com.galnetia.stspeaker.service.SLSpeakerService;
import com.galnetia.stspeaker.service.function.SLSpeakerFunction;
import com.galnetia.stspeaker.widget.WelcomeInfoDialog;

public class MainActivity extends BaseConnectActivity implements SearchDeviceListener,
        WelcomeInfoListener {
    private boolean showWelcomeScreenvol;
    SLSpeakerService speakerSer = null;
    SLSpeakerFunction speakerFun = null;
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver's context is used to reach the manager because the broadcast may arrive
            // at any point after registration.
            SLSpeakerConnectManager.getInstance(context).shutdown();
            finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
    	Log.d("GALNETIA", "MainActivity onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        // When the instance is reused, the welcome flag is read again. Unlike searchDevice, this
        // path does not check for the com.galnetia.startC01 action.
        showWelcomeScreenvol = SLSmartSpeakerConfig.showWelcomeScreenLabel();
        if (showWelcomeScreenvol) {
            onWelcomeInfo();
        } else {
            startSearchMasterDevice();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        speakerSer = SLSpeakerService.getInstance();
        SLApplication.doAction(ActionHandler.ActionEnum.OPEN_APP); 
        Log.d("GALNETIA", "MainActivity onCreate");
        SLSmartSpeakerConfig.setExitAppFlag(false);
        
        mContext = getApplicationContext();
        // Read before searchDevice, which consults this flag.
        showWelcomeScreenvol = SLSmartSpeakerConfig.showWelcomeScreenLabel();
        IntentFilter filter = new IntentFilter();

        filter.addAction("A66_COMPLETE");
        // Registered before the search starts so an "A66_COMPLETE" broadcast sent during the
        // search still closes this screen.
        registerReceiver(mReceiver, filter);
        searchDevice();

        TextView tvVersion = (TextView)findViewById(R.id.tv_made);
        try {
			// If the package lookup fails, the exception is only printed and the version label
			// stays unset.
			tvVersion.setText(getString(R.string.version) + getPackageManager().getPackageInfo("com.galnetia.stspeaker", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        ImageView ivCircleOuter = (ImageView) findViewById(R.id.iv_circle_outer);
        ImageView ivCircleInner = (ImageView) findViewById(R.id.iv_circle_inner);
        Animation rotateAnimationOuter = AnimationUtils.loadAnimation(this,R.anim.load_anim_outer);
        Animation rotateAnimationInner = AnimationUtils.loadAnimation(this,R.anim.load_anim_inner);
        rotateAnimationOuter.setInterpolator(new LinearInterpolator());
        rotateAnimationInner.setInterpolator(new LinearInterpolator());
        ivCircleOuter.startAnimation(rotateAnimationOuter);
        ivCircleInner.startAnimation(rotateAnimationInner);
    }

	@Override
	public void onBackPressed() {
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

	@Override
	public void onQueryDeviceInfoFinish() {
		finishLoading();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(),
        		LightControlPannelActivity.class);
        // getIntent reflects the latest intent because onNewIntent calls setIntent; isAutoConnect
        // is forwarded only when that intent carries it.
        if (this.getIntent().hasExtra("isAutoConnect")) {
            intent.putExtra("isAutoConnect",this.getIntent().getExtras().getBoolean("isAutoConnect"));
        }
        startActivity(intent);
        finish();
	}
    

    @Override
    protected void connectBluetooth2DeviceFailed() {
        super.connectBluetooth2DeviceFailed();
        showSearchDeviceErrDialogOnUIThread();
    }

    @Override
    protected void searchDevice() {
        super.searchDevice();
        final String action = this.getIntent().getAction();
        // Launches with the com.galnetia.startC01 action skip the welcome dialog even when it is
        // enabled.
        if (showWelcomeScreenvol && !"com.galnetia.startC01".equals(action)) {
            onWelcomeInfo();
        } else {
            startSearchMasterDevice();
        }
    }


    private void startSearchMasterDevice() {
        Log.d("GALNETIA","startSearchMasterDevice");
        // The manager is shut down on every path, including those that leave for another activity.
        mSLConnectManager.shutdown();
        String type = this.getIntent().getStringExtra("type");
        if ("pulse_solo".equals(type)) {
            // API 18 is the level at which Android added its BLE API; older devices go to the
            // access selector with an entry-error flag instead.
            if (Build.VERSION.SDK_INT>=18) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits one second on a background thread before opening the Pulse
                            // screen; an interruption is only printed and the screen still opens.
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final Intent intent = new Intent(MainActivity.this, PulseActivity.class);
                        startActivity(intent);
                    }
                }).start();
            }else{
                Intent intent = new Intent(getApplicationContext(), AccessSelectorActivity.class);
                intent.putExtra("isfromMenu", false);
                intent.putExtra("isFromA66", false);
                intent.putExtra("isEnterError", true);
                startActivity(intent);
                finish();
            }
        }else {
            mSLConnectManager.init();
            mSLConnectManager.findSLSpeaker();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void onWelcomeInfo() {
        Log.i("GALNETIA", "****onWelcomInfo Popup Window");
        WelcomeInfoDialog controlerDialog = new WelcomeInfoDialog(this, R.style.MyDialog);
        controlerDialog.setCanceledOnTouchOutside(true);
        controlerDialog.setOnWelcomeInfoListener(this);
        controlerDialog.show();
    }

    @Override
    public void onCheckBox(boolean isChecked) {
        // The flag is stored inverted, so ticking the box turns off the welcome dialog for later
        // launches.
        SLSmartSpeakerConfig.setWelcomeScreenLabel(!isChecked);
    }

    @Override
    public void onWelcomeInfoFinished() {
        // Whichever way the dialog closes, the search begins once the listener reports it
        // finished.
        startSearchMasterDevice();
    }

}
