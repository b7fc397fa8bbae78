/*
 * Shows a screen after a failed retry with two choices and ignores the back button. Refind
 * broadcasts LIGHTCONTROLPANNEL_FINISH to close control screens, opens the device scan and
 * finishes. Cancel exits the whole app through AppManager.
 */
package com.galnetia.pulsea66.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galnetia.pulsea66.R;
import com.galnetia.stspeaker.manager.AppManager;

public class RetryFailActvity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast action sent when refind is chosen, so that any listening control screen can
     * finish.
     */
    public static String LIGHTCONTROLPANNEL_FINISH="ligthControlPannelFinish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a66_retry_fail_activity);
        initView();
    }

    private void initView() {
        View notNow = findViewById(R.id.btn_refind);
        View setting = findViewById(R.id.btn_cancel);
        notNow.setOnClickListener(this);
        setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_refind) {
            Intent finishPanels = new Intent();
            finishPanels.setAction(LIGHTCONTROLPANNEL_FINISH);
            sendBroadcast(finishPanels);
            toShowScanDevice();
            finish();
        } else if (id == R.id.btn_cancel) {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void cancel() {
        AppManager.getAppManager().AppExit(this);
    }

}
