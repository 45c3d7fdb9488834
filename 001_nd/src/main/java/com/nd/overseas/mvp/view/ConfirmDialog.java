/*
 * Shows a two-button confirm dialog whose body is rendered from HTML. Either constructor stores
 * the texts. onCreate inflates the themed layout, finds the views and wires both buttons to
 * onClick, then fills in the texts, keeping the layout's defaults for any button text left empty.
 * Pressing either button closes the dialog before calling the listener's onConfirm or onCancel.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener
{

    /**
     * May be null; the buttons then only close the dialog.
     */
    private AlertListener listener;
    private String title;
    private String content;
    private String cancelTip;
    private String confirmTip;

    private TextView mBtnConfirm;
    private TextView mBtnCancel;
    private TextView mTvContent;
    private TextView mTvTitle;
    private View mTitleLayout;

    /**
     * 构造方法
     *
     * @param activityContext
     */
    public ConfirmDialog(Activity activityContext, String title, String contentMsg, String cancelTip, String confirmTip,
            AlertListener listener)
    {
        super(activityContext);
        this.listener = listener;
        this.title = title;
        this.content = contentMsg;
        this.cancelTip = cancelTip;
        this.confirmTip = confirmTip;
    }

    /**
     * 构造方法
     *
     * @param activityContext
     */
    public ConfirmDialog(Activity activityContext, int contentMsgRes, AlertListener listener)
    {
        super(activityContext);
        this.listener = listener;
        if (contentMsgRes > 0) {
            this.content = activityContext.getResources().getString(contentMsgRes);
        }
    }

    /**
     * onCreate()方法中初始化相关控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(ThemeRes.layout.nd_dialog_confirm);

        initView();
        bindEvent();
        initData();
    }

    private void initView()
    {
        mBtnConfirm = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mBtnCancel = findViewById(Res.id.nd_tv_confirm_btn_cancel);
        mTvContent = findViewById(Res.id.nd_tv_confirm_content);

        mTitleLayout = findViewById(Res.id.nd_layout_login_title);
        mTvTitle = findViewById(Res.id.nd_tv_dialog_title);
        // Lets long content scroll inside the TextView instead of growing past the dialog.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void bindEvent()
    {
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initData()
    {
        // Content is parsed as HTML, no content as empty text. From API 24 on, the flagged overload
        // is used, giving the same legacy result as the older deprecated call.
        Spanned contentText;
        String html = this.content == null ? "" : this.content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            contentText = Html.fromHtml(html);
        }

        mTvContent.setText(contentText);

        // A null or empty tip leaves the layout's default button label in place.
        if (!TextUtils.isEmpty(confirmTip)) {
            mBtnConfirm.setText(confirmTip);
        }
        if (!TextUtils.isEmpty(cancelTip)) {
            mBtnCancel.setText(cancelTip);
        }

        // With no title passed, the title bar shows only if the layout already gives the title
        // view text. A passed title always shows the bar with that text.
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(mTvTitle.getText().toString())) {
                mTitleLayout.setVisibility(View.GONE);
            } else {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            // closeDialog returns before the listener is called, so any dialog the listener opens
            // comes after this one has been closed.
            closeDialog();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
            closeDialog();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }
}
