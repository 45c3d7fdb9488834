/*
 * Shows a one-button message built from the constructor's strings: onCreate fills the layout, and
 * onBack holds the cancel rule that onBackPressed sends the back key through.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.ui.widget.listener.AlertCancelListener;

/**
 * Single-button alert. The button closes it and then calls onConfirm; the close icon and the back
 * key close it only when the listener's onCancel allows it.
 */
public class AlertDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set once by the constructor and read in onCreate; a null or empty title or button text is
     * handled there.
     */
    private String title;
    private String message;
    private String buttonText;
    /**
     * May be null: then the button only closes the dialog and every back closes it.
     */
    private AlertCancelListener listener;

    public AlertDialog(Activity activityContext, String title, String message, String buttonText,
                       AlertCancelListener listener) {
        super(activityContext);
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_alert);

        TextView tvTitle = findViewById(Res.id.nd_tv_dialog_title);
        // A null or empty title hides the title row with GONE, so no blank row stays above the
        // message.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) findViewById(Res.id.nd_tv_confirm_content)).setText(message);

        TextView btnConfirm = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        // Without a label the layout's default text stays.
        if (!TextUtils.isEmpty(buttonText)) {
            btnConfirm.setText(buttonText);
        }
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before onConfirm runs, so whatever the listener opens appears after
        // this dialog is gone.
        closeDialog();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void onBack() {
        // With no listener, back always closes; otherwise onCancel decides, and false keeps the
        // dialog open.
        if (listener == null || listener.onCancel()) {
            closeDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the same onCancel check instead of Dialog's default cancel.
        onBack();
    }
}
