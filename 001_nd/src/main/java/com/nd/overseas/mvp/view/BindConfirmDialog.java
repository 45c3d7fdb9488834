/*
 * Two-button confirmation dialog for binding. The constructor stores the title, button labels, the
 * email flag and an AlertListener; onCreate inflates the bind-confirm layout, looks up the views,
 * attaches this dialog as the button click handler and fills in the text. Either button closes the
 * dialog first and then notifies the listener with onConfirm or onCancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.r.Res;

public class BindConfirmDialog extends BaseDialog implements View.OnClickListener {

    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private View mTvContent;
    private TextView mTvTitle;

    /**
     * Secondary content line, visible only when isBindEmail is true.
     */
    private TextView mTvContent2;

    private AlertListener listener;
    private String title;
    private String cancelTip;
    private String confirmTip;
    private boolean isBindEmail;

    public BindConfirmDialog(Activity context, String title, String cancelTip, String confirmTip, boolean isBindEmail, AlertListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.cancelTip = cancelTip;
        this.confirmTip = confirmTip;
        this.isBindEmail = isBindEmail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout.nd_dialog_bind_confirm);
        initView();
        bindEvent();
        initData();
    }

    private void initView() {
        mBtnConfirm = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mBtnCancel = findViewById(Res.id.nd_tv_confirm_btn_cancel);
        mTvContent = findViewById(Res.id.nd_tv_confirm_content);
        mTvTitle = findViewById(Res.id.nd_confirm_tv_title);
        mTvContent2 = findViewById(Res.id.nd_tv_confirm_content_2);
    }

    private void bindEvent() {
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initData() {
        if (isBindEmail) {
            mTvContent2.setVisibility(View.VISIBLE);
        } else {
            mTvContent2.setVisibility(View.GONE);
        }

        // Empty labels keep the text defined in the layout.
        if (!TextUtils.isEmpty(confirmTip)) {
            mBtnConfirm.setText(confirmTip);
        }
        if (!TextUtils.isEmpty(cancelTip)) {
            mBtnCancel.setText(cancelTip);
        }

        // An empty title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // closeDialog runs before the callback, so the dialog is dismissed and the activity flags
        // restored by the time the listener acts.
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            closeDialog();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
            closeDialog();
            if (listener != null) {
                // A null listener is allowed; the dialog still closes.
                listener.onCancel();
            }
        }

    }


}
