/*
 * Lets the user toggle three settings and shows a count on the update entry. initView binds the
 * views and hides the link-type row. initData then loads each switch from AppSession and attaches
 * listeners: the welcome and auto-connect switches only write AppSession, while the memory switch
 * also sends an on or off command to the lamp through the inherited mManager. onResume refreshes
 * the update count each time the screen comes back, and onStop copies the welcome and memory flags
 * from AppSession into the "pulse_a66" preferences file.
 */
package com.galnetia.pulsea66.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.SwitchView;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseTransportActivity implements View.OnClickListener {

    private SwitchView mWelcomeSv, mAutoSv, mMemorySv;
    private TextView mUpdateNumView;
    private LinearLayout link_type_ln;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_settings_activity);
        // initView must run first, because initData dereferences the switch fields it assigns.
        initView();
        initData();
    }

    private void initData() {
        // Each switch is set to its stored state before any listener is attached.
        mWelcomeSv.setSwitchStatus(AppSession.isShowWelcome());
        mAutoSv.setSwitchStatus(AppSession.getRememberAuto(this));
        mMemorySv.setSwitchStatus(AppSession.isRememberOn());
        mWelcomeSv.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                AppSession.setShowWelcome(open);
            }
        });
        
        mAutoSv.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {
                AppSession.setRememberAuto(SettingsActivity.this, open);
            }
        });
        
        mMemorySv.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            
            @Override
            public void onSwitchChanged(boolean open) {
                
                // The lamp command is sent first and its result is passed to checkGatt. The local
                // flag is stored with the new state after checkGatt runs, for either direction.
                if (open) {
                    RespResult result = mManager.setLampRememberOn();
                    checkGatt(result,SettingsActivity.this);
                } else {
                    RespResult result = mManager.setLampRememberOff();
                    checkGatt(result,SettingsActivity.this);
                }
                AppSession.setRememberOn(open);
            }
        });
    }

    private void initView() {
        mWelcomeSv = (SwitchView) findViewById(R.id.welcome_sv);
        mAutoSv = (SwitchView) findViewById(R.id.auto_sv);
        mMemorySv = (SwitchView) findViewById(R.id.memory_sv);
        mUpdateNumView = (TextView) findViewById(R.id.tv_number);
        link_type_ln = (LinearLayout) findViewById(R.id.link_type_ln);
        link_type_ln.setVisibility(View.GONE);
        findViewById(R.id.check_update_ln).setOnClickListener(this);
        findViewById(R.id.settings_back).setOnClickListener(this);
        findViewById(R.id.auto_iv).setOnClickListener(this);
        findViewById(R.id.memory_iv).setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        // This runs on every resume, so the badge shows the current count after the user returns
        // from UpdateActivity.
        refreshUpdateNum();
        super.onResume();
    }

    private void refreshUpdateNum() {
        int num = UpdateManager.getInstance(this).getUpdateNum(2);
        // A count of zero or less hides the badge; a count of 3 shows the text "3".
        if (num > 0) {
            mUpdateNumView.setText(num + "");
            mUpdateNumView.setVisibility(View.VISIBLE);
        } else {
            mUpdateNumView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are dispatched by view id. The two icon ids open PromptActivity with a TYPE extra
        // that tells it which setting was tapped.
        if (id == R.id.check_update_ln) {
            Intent intent = new Intent(this, UpdateActivity.class);
            startActivity(intent);
        } else if (id == R.id.settings_back) {
            finish();
        } else if (id == R.id.auto_iv) {
            Intent intent = new Intent(this, PromptActivity.class);
            intent.putExtra("type", PromptActivity.TYPE.AUTO_CONNECT);
            startActivity(intent);
        } else if (id == R.id.memory_iv) {
            Intent intent = new Intent(this, PromptActivity.class);
            intent.putExtra("type", PromptActivity.TYPE.MEMORY);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        // apply() writes in the background, so saving here does not block onStop; it runs every
        // time the screen leaves the foreground.
        SharedPreferences sp  = getSharedPreferences("pulse_a66", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("welcome_flag", AppSession.isShowWelcome());
        editor.putBoolean("memory_flag", AppSession.isShowMemory());
        editor.apply();
        super.onStop();
    }
}
