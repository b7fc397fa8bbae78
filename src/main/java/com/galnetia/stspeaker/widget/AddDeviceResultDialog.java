/*
 * Modal result dialog for adding a device that switches between three arrangements of title,
 * message and buttons. Callers show it and then call updateDisplayInfo with a style. Only the
 * LinkFailure style shows the relink button, whose click dismisses the dialog before notifying the
 * registered listener.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.stspeaker.R;

public class AddDeviceResultDialog extends Dialog {

    public enum AddDeviceStyle {
        LinkFailure, AddFinished, AddFailed
    }

    public interface OnClickDialogReLinkListener {
        void OnClickDialogReLink();
    }

    private TextView tv_info, btn_relink, btn_ok, tv_title;
    private LinearLayout lin_relink;

    private OnClickDialogReLinkListener mOnClickDialogReLinkListener;

    public AddDeviceResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adddevice_result);
        setCanceledOnTouchOutside(false);
        // Neither an outside touch nor Back closes it, so for the user the OK or relink button is
        // the only way out.
        setCancelable(false);
        initView();
    }

    private void initView() {
        tv_info = (TextView) findViewById(R.id.tv_info);
        btn_relink = (TextView) findViewById(R.id.btn_relink);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lin_relink = (LinearLayout) findViewById(R.id.lin_relink);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_relink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the listener runs with this dialog already closed and may
                // show it again or open another.
                dismiss();
                if (mOnClickDialogReLinkListener != null) {
                    mOnClickDialogReLinkListener.OnClickDialogReLink();
                }
            }
        });
    }

    /**
     * The views are bound in onCreate, so this must run after the dialog has been shown or
     * created; an earlier call dereferences null fields. A null style changes nothing.
     */
    public void updateDisplayInfo(AddDeviceStyle style) {
        if (style == AddDeviceStyle.LinkFailure) {
            tv_title.setText(R.string.add_device_failed);

            btn_relink.setVisibility(View.VISIBLE);

            // With relink visible the two buttons share the bottom edge, so each takes a
            // corner-specific selector: OK the left one and relink the right one.
            btn_relink.setBackgroundResource(R.drawable.a66_disconnect_bottom_right_selector);
            btn_ok.setBackgroundResource(R.drawable.a66_disconnect_bottom_left_selector);

            tv_info.setText(R.string.add_fail);
            lin_relink.setVisibility(View.VISIBLE);
        } else if (style == AddDeviceStyle.AddFinished) {
            tv_info.setText(R.string.add_success);

            tv_title.setText(R.string.add_device_result);
            // Hiding the whole relink row leaves OK alone at the bottom, hence the single bottom
            // selector.
            lin_relink.setVisibility(View.GONE);

            btn_ok.setBackgroundResource(R.drawable.prompt_bottom_selector);
        } else if (style == AddDeviceStyle.AddFailed) {
            tv_title.setText(R.string.add_device_failed);
            tv_info.setText(R.string.add_full);

            lin_relink.setVisibility(View.GONE);
            btn_ok.setBackgroundResource(R.drawable.prompt_bottom_selector);
        }
    }

    public void setOnClickDialogReLinkListener(OnClickDialogReLinkListener l) {
        mOnClickDialogReLinkListener = l;
    }

}
