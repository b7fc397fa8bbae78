/*
 * Lets the user set a delay after which the lamp turns off, using a switch and a wheel picker of 5
 * to 90 minutes. The picker is built first, then initUI reads the stored delay from AppSession to
 * set the switch, the label and the picker position, and initData fills the minute list. Choosing
 * a value or flipping the switch calls setLampTimedoff on the inherited mManager and passes the
 * result to checkGatt. Picking a value also turns the switch on.
 */
package com.galnetia.pulsea66.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.galnetia.pulsea66.service.response.RespResult;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.view.SwitchView;
import com.galnetia.stspeaker.R;

import java.util.ArrayList;

public class TimingLampOffActivity extends BaseTransportActivity implements View.OnClickListener,SwitchView.OnSwitchChangeListener {
    private ImageView timing_off_back;
    private SwitchView timing_off_switch;
    private TextView select_time;
    /**
     * Holds the minute values 5, 10, ... 90. Index i holds (i+1)*5, and both the picker callback
     * and the stored-delay mapping rely on this rule.
     */
    private ArrayList cardItem = new ArrayList<>();
    private OptionsPickerView optionsPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_lamp_off);
        // initPickerView must come before initUI, because initUI calls setSelectOptions on the
        // picker.
        initPickerView();
        initUI();
        initData();
    }

    private void initData() {
        // Eighteen steps of five give 5 through 90 minutes.
        for (int i=1; i<=18;i++){
            cardItem.add(i*5);
        }
    }

    private void initPickerView() {
        optionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The label takes the minute value from the list, while the command computes it
                // from the index. Both give the same number; for example, index 2 gives 15 in
                // each.
                String tx = String.format(getResources().getString(R.string.timingoff_value),cardItem.get(options1));
                select_time.setText(tx);
                RespResult result = mManager.setLampTimedoff(true,(options1+1)*5);
                checkGatt(result,TimingLampOffActivity.this);
                timing_off_switch.setSwitchStatus(true);
            }
        }).setLayoutRes(R.layout.pickerview, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submit calls returnData and then dismisses the picker. Cancel only
                        // dismisses it, so only submit reaches the selection callback above.
                        optionsPickerView.returnData();
                        optionsPickerView.dismiss();
                    }
                });
                TextView ivCancel = (TextView) v.findViewById(R.id.iv_cancel);
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsPickerView.dismiss();
                    }
                });
            }
        })
                .setBgColor(Color.parseColor("#f8eeef"))
                .setDividerColor(Color.WHITE)
                .setLabels(getResources().getString(R.string.timingoff_item_label),"","")
                .isCenterLabel(true)
                .isDialog(false)
                .build();
        optionsPickerView.setPicker(cardItem);
    }

    private void initUI() {
        timing_off_back = (ImageView) findViewById(R.id.timing_off_back);
        timing_off_switch = (SwitchView) findViewById(R.id.switch_timingoff);
        timing_off_switch.setSwitchStatus(AppSession.isTimedOff());
        select_time = (TextView) findViewById(R.id.select_time);
        timing_off_back.setOnClickListener(this);
        timing_off_switch.setOnSwitchChangeListener(this);
        select_time.setOnClickListener(this);
        select_time.setVisibility(AppSession.isTimedOff()?View.VISIBLE:View.GONE);
        // Only delays from 1 to 90 are shown and mapped to a wheel index; for example, 30 gives
        // 30/5-1 = 5. Any other stored value hides the label, which overrides the visibility set
        // just above from isTimedOff.
        if(AppSession.getTimedOffDelay()>0&&AppSession.getTimedOffDelay()<=90){
            select_time.setText(String.format(getString(R.string.timingoff_value),AppSession.getTimedOffDelay()));
            optionsPickerView.setSelectOptions((AppSession.getTimedOffDelay()/5-1));
            select_time.setVisibility(View.VISIBLE);
        }else {
            select_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timing_off_back:
                finish();
                break;
            case R.id.select_time:
                optionsPickerView.show();
                break;
        }

    }

    @Override
    public void onSwitchChanged(boolean open) {
        if (open){
            // A stored delay of 255 is treated as having no chosen value. The lamp is sent 5
            // minutes, the wheel is reset to its first item, and the picker is opened so the user
            // can pick another value.
            if(AppSession.getTimedOffDelay()==255){
                RespResult result = mManager.setLampTimedoff(true, 5);
                checkGatt(result,TimingLampOffActivity.this);
                String tx = String.format(getResources().getString(R.string.timingoff_value), 5);
                select_time.setText(tx);
                optionsPickerView.setSelectOptions(0);
                optionsPickerView.show();
            }else {
                // Otherwise the stored delay is sent again and the wheel is moved to its index.
                RespResult result = mManager.setLampTimedoff(true,AppSession.getTimedOffDelay());
                checkGatt(result,TimingLampOffActivity.this);
                optionsPickerView.setSelectOptions((AppSession.getTimedOffDelay()/5-1));
            }
            select_time.setVisibility(View.VISIBLE);
        }else {
            // Turning the timer off still passes the stored delay, with the enable flag set to
            // false.
            RespResult result = mManager.setLampTimedoff(false,AppSession.getTimedOffDelay());
            checkGatt(result,TimingLampOffActivity.this);
        }

    }
}
