/*
 * Shows the setup wizard layout. onBtnNextClick opens LightControlPannelActivity without finishing
 * this activity, so going back returns to the wizard, and it also writes an info log entry.
 */
package com.galnetia.stspeaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galnetia.stspeaker.activity.LightControlPannelActivity;

public class SetupWizard extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard);
    }

    public void onBtnNextClick(View view) {
        Intent setupWizardIntent = new Intent(this, LightControlPannelActivity.class);
        startActivity(setupWizardIntent);
        Log.i("haha", "hello ");
    }
}
