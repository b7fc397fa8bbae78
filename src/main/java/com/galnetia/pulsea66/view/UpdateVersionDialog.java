/*
 * Asks the user whether to start an update, with title and body text supplied by a subclass and OK
 * and cancel buttons. OK closes the dialog and passes the chosen UpdateType, APP unless
 * setUpdateType changed it, to the listener; cancel only closes it. Neither the back key nor an
 * outside touch closes the dialog, so one of the buttons has to be used.
 */
package com.galnetia.pulsea66.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnetia.pulsea66.R;

public abstract class UpdateVersionDialog extends Dialog {
  Context mContext = null;
  TextView mContentTv;
  TextView mCancelBtn;
  TextView mOkBtn;
  private TextView mTv_title;
  private UpdateVersionDialogListener mUpdateVersionDialogListener;

  private UpdateType updateType = UpdateType.APP;

  /**
   * initContent and initTitle are called from this constructor, before the subclass's field
   * initializers or constructor body run, so their implementations must not depend on subclass
   * state set there.
   */
  public UpdateVersionDialog(Context context) {
    super(context);
    mContext = context;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.a66_dialog_update_version);
    setCancelable(false);
 // 设置Dialog宽度
    Display display = getWindow().getWindowManager().getDefaultDisplay();
    // 80% of the display width, e.g. 1080 px gives 864 px; the height wraps the content.
    int width = (int) (display.getWidth() * 0.8); // 设置宽度
    getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    this.mContentTv = (TextView) findViewById(R.id.content_tv);

    this.mCancelBtn = (TextView) findViewById(R.id.btn_cancel);

    this.mOkBtn = (TextView) findViewById(R.id.btn_ok);
    this.mTv_title = (TextView) findViewById(R.id.tv_title);

    this.mContentTv.setText(initContent());

    this.mTv_title.setText(initTitle());
    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

      // The dialog closes before the listener runs, and a missing listener is skipped.
      public void onClick(View v) {
        if (UpdateVersionDialog.this != null) {
          UpdateVersionDialog.this.dismiss();
        }
        if (UpdateVersionDialog.this.mUpdateVersionDialogListener != null) {
          UpdateVersionDialog.this.mUpdateVersionDialogListener.onStartUpdateVersion(UpdateVersionDialog.this.updateType);
        }
      }
    });
    findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (UpdateVersionDialog.this != null) {
          UpdateVersionDialog.this.dismiss();
        }
      }
    });

  }

  /**
   * Read when OK is tapped, so it only has to be set before that click.
   */
  public void setUpdateType(UpdateType paramUpdateType) {
    this.updateType = paramUpdateType;
  }

  public void setClickListener(UpdateVersionDialogListener paramUpdateVersionDialogListener) {
    this.mUpdateVersionDialogListener = paramUpdateVersionDialogListener;
  }

  public void dismiss() {
    super.dismiss();
  }

  public abstract String initContent();

  public abstract String initTitle();
  public static enum UpdateType {
    APP, OTA
  }

  public static abstract interface UpdateVersionDialogListener {
    public abstract void onStartUpdateVersion(UpdateVersionDialog.UpdateType updateType);
  }
}
