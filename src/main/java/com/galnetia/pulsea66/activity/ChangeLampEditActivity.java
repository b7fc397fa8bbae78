/*
 * Lets the user rename the lamp whose MAC arrives in the "text" extra. The field is prefilled with
 * the name stored in the database for that MAC, or with the session lamp name. Confirming sends
 * the name, with trailing whitespace removed, to mManager and updates the stored record;
 * cancelling just closes the screen.
 */
package com.galnetia.pulsea66.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galnetia.pulsea66.BLEDevice;
import com.galnetia.pulsea66.BLESqlite;
import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.util.AppSession;
import com.galnetia.pulsea66.util.Util;

public class ChangeLampEditActivity extends BaseTransportActivity implements
        View.OnClickListener {
    private static final String TAG = ChangeLampEditActivity.class
            .getSimpleName();
    private static final int NAME_LENTH = 11;
    private View ivModify;
    private View ivCancel;
    private EditText etLampName;
    private String macAddress;
    private String new_name;
    private int selectionAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a66_change_lamp_edit_activity);
        // This MAC keys both the lookup in bindView and the record update in changeLampName.
        macAddress = getIntent().getStringExtra("text");
        initView();
        bindView();
    }

    private void initView() {
        ivModify = findViewById(R.id.lamp_edit_modify);
        ivCancel = findViewById(R.id.lamp_edit_cancel);
        ivModify.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        etLampName = (EditText) findViewById(R.id.lamp_edit_name);
        // The field uses the app's shared typeface from Util.
        etLampName.setTypeface(Util.getTypeface(this));
        etLampName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // After every edit the caret is placed just after the changed text, so typing in
                // the middle keeps the caret there.
                etLampName.setSelection(start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the caret goes to the end of the prefilled name, so typing extends it.
        Selection.setSelection(etLampName.getText(), etLampName.getText()
                .length());
    }

    private void bindView() {
        BLEDevice device = BLESqlite.getSingleton(this).findDevice(macAddress);
        if (device != null) {
            etLampName.setText(device.getDeviceName());
        } else {
            etLampName.setText(AppSession.getLampName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lamp_edit_cancel: {
            finish();
        }
            break;
        case R.id.lamp_edit_modify: {
            changeLampName();
        }
            break;
        }
    }

    private void changeLampName() {
        // Only trailing whitespace is stripped, so "Lamp 1  " becomes "Lamp 1" and leading spaces
        // stay. A name that is empty or all spaces does nothing and the screen stays open.
        if (etLampName.getText().toString().replaceAll("\\s*$", "").length() > 0) {
            mManager.setLedName(etLampName.getText().toString()
                    .replaceAll("\\s*$", ""));
            BLEDevice device = BLESqlite.getSingleton(this).findDevice(
                    macAddress);
            if (device != null) {
                device.setDeviceName(etLampName.getText().toString()
                        .replaceAll("\\s*$", ""));
                // The name is sent to the device even when no record exists; the database is
                // changed only when findDevice returns one.
                BLESqlite.getSingleton(this).update(device);
            }
            finish();
        }
    }
}
