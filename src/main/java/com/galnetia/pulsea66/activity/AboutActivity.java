/*
 * About screen that shows the installed version name, opens the company website and closes on
 * back. initView() wires the listeners, and each time the screen stops, onStop() writes two
 * AppSession flags to the pulse_a66 preferences.
 */
package com.galnetia.pulsea66.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.util.AppSession;

public class AboutActivity extends BaseTransportActivity implements View.OnClickListener {
    private LinearLayout mBottomView;
    private Button btnMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_about_activity);
        initView();
    }

    private void initView() {
        View btnWeb = findViewById(R.id.rt_web);
        View btnBack = findViewById(R.id.about_back);
        // If the package lookup fails, the version text keeps its layout value and the stack trace
        // is printed.
        try {
            TextView tvVersion = (TextView) findViewById(R.id.tv_version_num);
            tvVersion.setText(getString(R.string.version_num,
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        btnMenu = (Button) findViewById(R.id.about_menu);
        btnMenu.setOnClickListener(this);
        btnWeb.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mBottomView =  (LinearLayout)findViewById(R.id.bottom_info);
        // Screens 480 pixels tall or less get a fixed 10-pixel padding on the bottom info block;
        // taller screens keep the padding from the layout.
        if(getResources().getDisplayMetrics().heightPixels <= 480){
        	mBottomView.setPadding(10, 10, 10, 10);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rt_web) {
            toWeb();
        } else if (id == R.id.about_back) {
            finish();
        }
    }

    /**
     * Sends an ACTION_VIEW intent for the site URL; if no installed app can handle it,
     * startActivity throws.
     */
    private void toWeb() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.galnetia.com");
        intent.setData(content_url);
        startActivity(intent);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// apply() commits the write in the background, so the two flags are saved without blocking
    	// the UI thread.
    	SharedPreferences sp = getSharedPreferences("pulse_a66", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("welcome_flag", AppSession.isShowWelcome());
        editor.putBoolean("memory_flag", AppSession.isShowMemory());
        editor.apply();
    }

}
