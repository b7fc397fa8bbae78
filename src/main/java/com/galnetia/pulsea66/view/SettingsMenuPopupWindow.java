/*
 * Shows a full-screen settings menu as a PopupWindow over a dim backdrop, with items for personal
 * center, about, settings and switching device, plus a cancel button. A tap on an item goes to the
 * MenuListener as a MenuItem and then closes the menu; a tap on the backdrop closes it too, while
 * the title area swallows touches. Before each show, the update badge is refreshed from
 * UpdateManager. Every close in this class goes through dismiss, which also tells the listener.
 */
package com.galnetia.pulsea66.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnetia.pulsea66.R;
import com.galnetia.pulsea66.update.UpdateManager;
import com.galnetia.pulsea66.util.GlobalConfig;

public class SettingsMenuPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity mContext;
    private View mMenuView;
    private MenuListener listener;
    private View anchor;
    
    private TextView mUpdateNumView;
    private int type;

    /**
     * The type is kept for refreshUpdateNum, which passes it to UpdateManager as the device type;
     * whether the personal center item shows is decided once here from
     * GlobalConfig.showUserCenter.
     */
    public SettingsMenuPopupWindow(int type,Activity context, final MenuListener listener) {
        super(context);
        mContext = context;
        this.type=type;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.a66_popupwindow_settings, null);
        if(GlobalConfig.showUserCenter){
            mMenuView.findViewById(R.id.personal_center).setVisibility(View.VISIBLE);
        }else{
            mMenuView.findViewById(R.id.personal_center).setVisibility(View.GONE);
        }
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives input, including the back key, instead of the activity
        // under it.
        setFocusable(true);
        // ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255), which gives the dim backdrop.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // Returning true consumes touches on the title block, so they never reach the root
        // listener below, which would dismiss the menu.
        mMenuView.findViewById(R.id.title_rt).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Any touch that reaches the root view, outside the title block and the clickable items,
        // closes the menu.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        mMenuView.findViewById(R.id.personal_center).setOnClickListener(this);
        mMenuView.findViewById(R.id.about).setOnClickListener(this);
        mMenuView.findViewById(R.id.settings).setOnClickListener(this);
        mMenuView.findViewById(R.id.switch_device).setOnClickListener(this);
        
        mUpdateNumView =(TextView)mMenuView.findViewById(R.id.tv_number);
        
        mMenuView.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * The view passed in is ignored; the popup is anchored to an ImageView created on first use
     * and offset down by the status bar height.
     */
    @Override
    public void showAsDropDown(View view) {
        if (anchor == null) {
            anchor = new ImageView(mContext);
        }
        refreshUpdateNum();
        super.showAsDropDown(anchor, 0, getStatusBarHeight());
    }
    
    /**
     * Sets the device type, asks for the remote firmware version, then reads getUpdateNum(2); a
     * count above zero is shown in the badge, and zero or less hides it.
     */
    private void refreshUpdateNum(){
        UpdateManager.getInstance(mContext).setDeviceType(type);
        UpdateManager.getInstance(mContext).getRemoteFirmwareVersion();
        int num=UpdateManager.getInstance(mContext).getUpdateNum(2);
        if(num>0){
            mUpdateNumView.setText(""+num);
            mUpdateNumView.setVisibility(View.VISIBLE);
        }else{
            mUpdateNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the top of the activity window's visible display frame, where content starts below the
     * status bar.
     */
    public int getStatusBarHeight() {
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    /**
     * Each close path here (backdrop touch, cancel button and item click) ends in this method, so
     * the listener's dissMiss is called every time.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.dissMiss();
        }
    }

    /**
     * The listener gets onItemClick first and then dissMiss through dismiss; a click from a view
     * not matched here still closes the menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_center) {
            if (listener != null) {
                listener.onItemClick(MenuItem.PersonalCenter);
            }
        } else if (id == R.id.about) {
            if (listener != null) {
                listener.onItemClick(MenuItem.About);

            }
        } else if (id == R.id.settings) {
            if (listener != null) {
                listener.onItemClick(MenuItem.Settings);

            }
        } else if (id == R.id.switch_device) {
            if (listener != null) {
                listener.onItemClick(MenuItem.SwitchDevice);

            }
        }
        dismiss();
    }

    /**
     * Enum constants are single shared instances, so a value set through setSelected holds for
     * every user of that item for the life of the process.
     */
    public static enum MenuItem {
        PersonalCenter(false), About(false), BrightnessMemory(false), Settings(false), SwitchDevice(false);

        private boolean isSelected;

        private MenuItem(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    public interface MenuListener {
        public void onItemClick(MenuItem item);

        public void dissMiss();

    }
}
