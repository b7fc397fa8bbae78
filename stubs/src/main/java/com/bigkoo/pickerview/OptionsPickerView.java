/*
 * Stand-in for the option picker library (com.bigkoo.pickerview, 3.x API), which no registry
 * serves: only the members the app calls. Written here from the app's calls.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.List;

/**
 * A one-column picker: the app's own layout (its buttons) above a wheel of the items. The items are
 * read when the picker is shown, so the list may be filled after setPicker. returnData reports the
 * index under the wheel to the select listener.
 */
public class OptionsPickerView<T> {
    private final Builder mBuilder;
    private final LinearLayout mRoot;
    private final NumberPicker mWheel;
    private List<T> mItems;
    private int mSelected = 0;
    private Dialog mDialog;
    private boolean mShowing = false;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
        Context context = builder.context;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(builder.bgColor);
        mRoot.setClickable(true);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, mRoot, false);
            mRoot.addView(custom);
            if (builder.customListener != null) {
                builder.customListener.customLayout(custom);
            }
        }
        mWheel = new NumberPicker(context);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setWrapSelectorWheel(false);
        mRoot.addView(mWheel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPicker(List<T> optionsItems) {
        mItems = optionsItems;
    }

    public void setSelectOptions(int option1) {
        mSelected = option1;
        if (mShowing) {
            mWheel.setValue(option1);
        }
    }

    private void fillWheel() {
        int count = mItems == null ? 0 : mItems.size();
        String[] shown = new String[Math.max(count, 1)];
        shown[0] = "";
        for (int i = 0; i < count; i++) {
            shown[i] = String.valueOf(mItems.get(i)) + mBuilder.label1;
        }
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(shown.length - 1);
        mWheel.setDisplayedValues(shown);
        mWheel.setValue(mSelected);
    }

    public void show() {
        if (mShowing) {
            return;
        }
        fillWheel();
        if (mBuilder.isDialog) {
            mDialog = new Dialog(mBuilder.context);
            mDialog.setContentView(mRoot);
            mDialog.show();
        } else {
            ViewGroup decor = (ViewGroup) ((Activity) mBuilder.context).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            decor.addView(mRoot, params);
        }
        mShowing = true;
    }

    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mSelected = mWheel.getValue();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        } else if (mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        mShowing = false;
    }

    public void returnData() {
        if (mBuilder.selectListener != null) {
            int index = mShowing ? mWheel.getValue() : mSelected;
            mBuilder.selectListener.onOptionsSelect(index, 0, 0, mRoot);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener selectListener;
        private int layoutRes;
        private CustomListener customListener;
        private int bgColor = 0xFFFFFFFF;
        private int dividerColor;
        private String label1 = "";
        private boolean centerLabel;
        private boolean isDialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.selectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * The colour is stored but never read in this stub, so the wheel keeps NumberPicker's own
         * divider, whereas the library paints the wheel's divider lines in this colour.
         */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            this.label1 = label1 == null || label1.length() == 0 ? "" : " " + label1;
            return this;
        }

        /**
         * The flag is stored but never read here, and fillWheel appends label1 to every item
         * either way, whereas the library uses it to choose between one label at the centre row
         * and a label on each item.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }
}
