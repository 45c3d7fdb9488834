/*
 * Runs the dialog that binds an email address to the account: it inflates the layout and builds a
 * BindEmailPresenter with itself as the view and the caller's listener. It forwards the send-code,
 * bind and agreement clicks to that presenter, passing the current field text. The presenter
 * drives the screen back through the BindEmailView methods, which flag or clear the two inputs and
 * enable, disable or relabel the two buttons. Whether the agreement checkbox and texts appear
 * depends on an app info flag, and Arabic locales hide the first agreement text. Closing the
 * dialog releases the presenter.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.BindEmailPresenter;
import com.nd.overseas.login.presenter.contract.BindEmailActions;
import com.nd.overseas.mvp.view.contract.BindEmailView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.InputLineStyler;

import java.util.Locale;

public class BindEmailDialog extends BaseDialog implements BindEmailView, View.OnClickListener
{

    private EditText etEmailAddress;
    private EditText etVerifyCode;

    private Button btnSendVerify;
    private Button btnBindMail;

    private BindEmailActions mPresenter;

    private CheckBox cbAgreement;
    private TextView mTvAgreement;
    private TextView mTvAgreementTip;


    /**
     * Result callback for the binding; it is stored here and handed only to the presenter in
     * onCreate.
     */
    private NdCallbackListener<NdUserInfo> listener;

    /**
     * 构造函数
     *
     * @param activityContext
     */
    public BindEmailDialog(Activity activityContext, NdCallbackListener<NdUserInfo> listener)
    {
        super(activityContext);
        this.listener = listener;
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

        setContentView(Res.layout.nd_dialog_account_bind_mail);

        // The presenter is created before any view is looked up, and onClick and the view
        // callbacks use it without a null check, so they rely on onCreate having run.
        mPresenter = new BindEmailPresenter(this, listener);

        cbAgreement = findViewById(Res.id.nd_cb_agreement);
        mTvAgreementTip = findViewById(Res.id.nd_tv_show_agreement_tip);
        mTvAgreement = findViewById(Res.id.nd_tv_show_agreement);


        // When the privacy flag is off, all three agreement views are GONE; isAgreementChecked
        // still reads the hidden checkbox's state.
        if (SdkManager.getInstance().getAppInfo().isShowPrivacyAgree()) {
            if (isAr()) {  //阿语版本隐藏第一个协议文本
                mTvAgreement.setVisibility(View.GONE);
            } else {
                mTvAgreement.setVisibility(View.VISIBLE);
            }
            mTvAgreementTip.setVisibility(View.VISIBLE);
            cbAgreement.setVisibility(View.VISIBLE);
        } else {
            mTvAgreement.setVisibility(View.GONE);
            mTvAgreementTip.setVisibility(View.GONE);
            cbAgreement.setVisibility(View.GONE);
        }

        // 设置邮箱和验证码输入框
        initEditTexts();

        // 设置按钮
        initButtons();

        mTvAgreementTip.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
    }


    /**
     * True when the language code of the activity's current locale contains "ar", as it does for a
     * locale such as ar_EG; it reads the activity's resources, not the dialog's.
     */
    private boolean isAr()
    {
        Locale locale = getActivityContext().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        return lang.contains("ar");
    }


    @Override
    protected int getTitleId()
    {
        return Res.string.nd_bind_email_title;
    }
    //======================================================================
    //=========  private method
    //======================================================================

    /**
     * 邮箱输入框
     */
    private void initEditTexts()
    {
        etEmailAddress = this.findViewById(Res.id.nd_et_bind_mail);
        etEmailAddress.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after)
            {

                // Runs before each edit, so it checks the text as it stood before the change.
                // Empty text, or text that passes checkEmailFormat, sets the line state to true,
                // undoing the false state set by emailInputHighLight. Non-empty text that fails
                // the check leaves the style as it was.
                if (s.toString().length() > 0) {
                    if (SdkUtil.checkEmailFormat(s.toString())) {
                        InputLineStyler.setInputLineState(etEmailAddress, true);
                    }
                } else {
                    InputLineStyler.setInputLineState(etEmailAddress, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        etVerifyCode = this.findViewById(Res.id.nd_et_mail_verify_code);
        etVerifyCode.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after)
            {

                // Same rule for the code field: empty text, or text that passes
                // checkEmailVerifyCode, sets the state to true. Failing text keeps the current
                // style, so an error mark from verifyInputHighLight stays until a later edit
                // starts from valid text.
                if (s.toString().length() > 0) {
                    if (SdkUtil.checkEmailVerifyCode(s.toString())) {
                        InputLineStyler.setInputLineState(etVerifyCode, true);
                    }
                } else {
                    InputLineStyler.setInputLineState(etVerifyCode, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * 邮箱按钮
     */
    private void initButtons()
    {
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        btnSendVerify = this.findViewById(Res.id.nd_btn_send_mail_verify_code);
        btnSendVerify.setOnClickListener(this);

        btnBindMail = this.findViewById(Res.id.nd_btn_bind_mail);
        btnBindMail.setOnClickListener(this);
    }

    @Override
    public void closeDialog()
    {
        // Closes through the base class first, then releases the presenter that was created in
        // onCreate.
        super.closeDialog();
        mPresenter.release();
    }

    @Override
    public void onClick(View v)
    {
        // Send-code passes only the email text, and bind passes both the email and the code. Both
        // agreement texts route to showAgreement. The field text is read at click time and sent
        // untrimmed.
        int id = v.getId();
        if (id == Res.id.nd_btn_send_mail_verify_code) {
            mPresenter.sendVerifyCode(etEmailAddress.getText().toString());
        } else if (id == Res.id.nd_btn_bind_mail) {
            mPresenter.bindEmail(etEmailAddress.getText().toString(),
                    etVerifyCode.getText().toString());
        } else if (id == Res.id.nd_tv_show_agreement || id == Res.id.nd_tv_show_agreement_tip) {
            mPresenter.showAgreement();
        }
    }

    @Override
    public void emailInputHighLight()
    {
        // Focus moves to the email field and its line is set to the false state; the email watcher
        // sets it back to true only during a later edit.
        etEmailAddress.requestFocus();
        InputLineStyler.setInputLineState(etEmailAddress, false);
    }


    @Override
    public void verifyInputHighLight()
    {
        // The code is cleared before focus moves, so the user retypes it; unlike clearVerifyInput,
        // this also marks the line with the false state.
        etVerifyCode.setText("");
        etVerifyCode.requestFocus();
        InputLineStyler.setInputLineState(etVerifyCode, false);
    }

    @Override
    public void clearVerifyInput()
    {
        etVerifyCode.setText("");
        etVerifyCode.requestFocus();
    }

    @Override
    public void switchSendVerifyButtonState(boolean enable)
    {
        // Button state and label change only on the presenter's request; this view keeps no timer
        // or count of its own.
        btnSendVerify.setEnabled(enable);
    }

    @Override
    public void setSendVerifyButtonText(String text)
    {
        btnSendVerify.setText(text);
    }

    @Override
    public void switchBindEmailButtonState(boolean enable)
    {
        btnBindMail.setEnabled(enable);
    }

    @Override
    public boolean isAgreementChecked()
    {
        return cbAgreement.isChecked();
    }

}
