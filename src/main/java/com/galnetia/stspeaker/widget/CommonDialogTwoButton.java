/*
 * Extends CommonDialog with its own two-button layout. It reuses the parent's show, so the title,
 * message and empty-title handling apply unchanged, and then writes the button labels in
 * refreshView. The setters return this, so callers can chain listeners and labels before calling
 * show.
 */
package com.galnetia.stspeaker.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnetia.stspeaker.R;

/**
 * CommonDialog with a left and a right button; each button only notifies its listener.
 */
public class CommonDialogTwoButton extends CommonDialog {

    public interface LeftButtonClickListener {
        void onLeftButtonClick();
    }

    public interface RightButtonClickListener {
        void onRightButtonClick();
    }

    private ThTextView                btn_left, btn_right;
    private LeftButtonClickListener   leftButtonClickListener;
    private RightButtonClickListener  rightButtonClickListener;
    private String                    btnLeftValue;
    private String                    btnRightValue;

    public CommonDialogTwoButton( Context context, int theme ) {
        super(context, theme);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Skips CommonDialog.onCreate, which would inflate the single-button layout, and performs
        // the parent's setup steps itself.
        setContentView(R.layout.dialog_common_two_btn);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    @Override
    protected void initView() {
        btn_left = (ThTextView) findViewById(R.id.btn_left);
        btn_right = (ThTextView) findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        titleView = findViewById(R.id.title_view);
        contentView = findViewById(R.id.content_view);
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.btn_left:
                if ( leftButtonClickListener != null ) {
                    leftButtonClickListener.onLeftButtonClick();
                }
                break;

            case R.id.btn_right:
                if ( rightButtonClickListener != null ) {
                    rightButtonClickListener.onRightButtonClick();
                }
                break;
        }
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        // Labels stay null until a setButtonValue call; TextView shows a null text as empty.
        btn_left.setText(btnLeftValue);
        btn_right.setText(btnRightValue);
    }

    public CommonDialogTwoButton addLeftButtonClickListener( LeftButtonClickListener listner ) {
        this.leftButtonClickListener = listner;
        return this;
    }

    public CommonDialogTwoButton addRightButtonClickListener( RightButtonClickListener listner ) {
        this.rightButtonClickListener = listner;
        return this;
    }

    /**
     * Takes string resource ids and resolves them right away through the dialog's context.
     */
    public CommonDialogTwoButton setButtonValue( int leftButtonValue, int rightButtonValue ) {
        this.btnLeftValue = this.getContext().getString(leftButtonValue);
        this.btnRightValue = this.getContext().getString(rightButtonValue);
        return this;
    }

    public CommonDialogTwoButton setButtonValue( String leftButtonValue, String rightButtonValue ) {
        this.btnLeftValue = leftButtonValue;
        this.btnRightValue = rightButtonValue;
        return this;
    }
}
