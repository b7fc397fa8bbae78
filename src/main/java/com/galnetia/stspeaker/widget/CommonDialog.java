/*
 * Single-button prompt dialog. setTitleAndMsg stores the title and message, and each show pushes
 * them into the views. When the title is empty, refreshView hides the title bar and the iv_up view
 * and gives the content area the top background instead. Subclasses reuse show and refreshView by
 * overriding initView and onClick, and they must set titleView and contentView there.
 */
package com.galnetia.stspeaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnetia.stspeaker.R;

/**
 * 通用对话框,　单个按钮，按钮点击后直接关闭
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    protected ThTextView btn_ok;
    protected String title;
    protected String content;
    protected View     titleView;
    protected View     contentView;

    public CommonDialog( Context context, int theme ) {
        super(context, theme);
    }

    /**
     * Only stores the strings; they reach the views at the next show.
     */
    public void setTitleAndMsg( String _title, String _content ) {
        this.title = _title;
        this.content = _content;
    }

    private void setTitle( String _title ) {
        TextView title_tv = (TextView) findViewById(R.id.tv_title);
        // Returns quietly when the current layout lacks this view.
        if ( title_tv == null ) return;
        title_tv.setText(_title);
    }

    private void setContentMsg( String _content ) {
        TextView content_tv = (TextView) findViewById(R.id.tv_info);
        if ( content_tv == null ) return;
        content_tv.setText(_content);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_single_btn);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            // Single button, click OK, close
            case R.id.btn_ok :
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // super.show creates the dialog on first use, which binds the views, so the text can only
        // be set after it; null strings become empty.
        super.show();
        setTitle((title == null) ? "" : title);
        setContentMsg((content == null) ? "" : content);
        refreshView();
    }

    protected void refreshView() {
        // Views change only for an empty title; a non-empty title leaves them as the layout or an
        // earlier call left them.
        if ( TextUtils.isEmpty(title) ) {
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_up).setVisibility(View.GONE);
            contentView.setBackgroundResource(R.drawable.prompt_top_red);
        }
    }

    protected void initView() {
        btn_ok = (ThTextView) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        titleView = findViewById(R.id.title_view);
        contentView = findViewById(R.id.content_view);
    }
}
