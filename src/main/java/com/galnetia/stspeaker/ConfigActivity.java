/*
 * Lets the user edit the stored Bluetooth address and the find-device-by-name flag. onCreate loads
 * both values from SLSmartSpeakerConfig into a text field and a checkbox. onSave captures the
 * edited values and asks for confirmation, and only the dialog's OK button writes them back, sets
 * RESULT_OK and finishes. onCancle finishes with RESULT_CANCELED without saving.
 */
package com.galnetia.stspeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class ConfigActivity extends Activity {
    EditText bluetoothAddressText;
    CheckBox findDevCheckBox;
    String newAddress, curAddress;
    boolean newFindDevMethod;
    boolean findDevMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        SLSmartSpeakerConfig.setContext(getApplicationContext());
        curAddress = SLSmartSpeakerConfig.getBtAddress();
        findDevMethod = SLSmartSpeakerConfig.isFindDevByName();
        bluetoothAddressText = (EditText) findViewById(R.id.editText1);
        bluetoothAddressText.setText(curAddress);

        findDevCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        findDevCheckBox.setChecked(findDevMethod);
    }

    public void onSave(View view) {
        newAddress = bluetoothAddressText.getText().toString();
        newFindDevMethod = findDevCheckBox.isChecked();
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setMessage("You must restart the app to enable the modification");
        // Cancel passes a null listener, so the dialog just closes and the activity stays open
        // with nothing saved.
        dlgBuilder.setNegativeButton("Cancle", null);
        dlgBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SLSmartSpeakerConfig.saveBtAddress(newAddress);
                SLSmartSpeakerConfig.setFindDevByName(newFindDevMethod);
                curAddress = newAddress;
                findDevMethod = newFindDevMethod;
                // RESULT_OK lets the launching activity tell a saved change apart from the
                // RESULT_CANCELED that onCancle sets.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        dlgBuilder.show();
    }

    public void onCancle(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
