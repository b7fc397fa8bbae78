/*
 * Modal dialog shown when communication is lost, offering to search again or quit. It dismisses
 * itself and then reports the choice to a CommutionStateListener as 1 for search again or 0 for
 * quit.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.listener.CommutionStateListener;

public class CommutionErrDialog extends Dialog implements View.OnClickListener {
    private ThTextView            btn_refind, btn_quite;
    private CommutionStateListener listener;

    public CommutionErrDialog( Context context, int theme ) {
        super(context, theme);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lost_commution);
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so one of the two buttons must settle the dialog.
        setCancelable(false);
        initView();
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            // Search again
            case R.id.btn_refind:
                this.dismiss();
                // A listener must be set before the user taps, because there is no null check and
                // a click without one throws.
                listener.onLostCommutionFinished(1);
                break;
            // Quit
            case R.id.btn_quite:
                this.dismiss();
                listener.onLostCommutionFinished(0);
                break;
        }
    }

    private void initView() {
        btn_refind = (ThTextView) findViewById(R.id.btn_refind);
        btn_refind.setOnClickListener(this);
        btn_quite = (ThTextView) findViewById(R.id.btn_quite);
        btn_quite.setOnClickListener(this);
    }

    public void setOnCommutionListener( CommutionStateListener _listener ) {
        listener = _listener;
    }
}
