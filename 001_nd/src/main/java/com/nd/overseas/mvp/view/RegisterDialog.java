/*
 * Builds the registration dialog. It shows or hides the close icon and the agreement views
 * according to the SDK app configuration, then creates a RegisterPresenter that performs the
 * registration and drives the fields through the RegisterView methods. Clicks on register, the
 * password eye and the agreement texts go to the presenter. The other-account link instead opens a
 * LoginDialog through DialogManager. onCreate looks up views and binds listeners before initData
 * creates the presenter, so the fields and checkbox exist when the presenter's init runs.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.RegisterPresenter;
import com.nd.overseas.login.presenter.contract.RegisterPresenterContract;
import com.nd.overseas.mvp.view.contract.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

public class RegisterDialog extends BaseDialog implements RegisterView, View.OnClickListener {

    /**
     * Result callback passed to the RegisterPresenter and reused when switching to the login
     * dialog.
     */
    private NdCallbackListener<NdUserInfo> listener;

    /**
     * Created in initData, the last step of onCreate, so it is null until then; every click and
     * back press goes through it.
     */
    private RegisterPresenterContract mPresenter;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private Button mBtnRegister;
    private TextView mTvOtherLogin;
    private ImageView mIvPasswordEye;
    private CheckBox mDialogCbAgreement;

    private TextView mTvAgreement;
    private TextView mTvAgreementTip;

    public RegisterDialog(Activity ownerActivity, NdCallbackListener<NdUserInfo> listener) {
        super(ownerActivity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_register);
        initView();
        bindEvent();
        initData();
    }

    /**
     * 设置关闭注册页面关闭按钮UI
     */
    private void setCloseBtnUI() {
        // When a user is already logged in the close icon is left as the layout declares it.
        if (SdkManager.getInstance().getUserInfo() != null) {
            return;
        }
        // Hidden only when the close-icon and fast-login-list flags are both off and register is
        // the main login type; with main type ACCOUNT this returns and the icon stays.
        if (SdkManager.getInstance().getAppInfo().isShowLoginCloseIcon() || SdkManager.getInstance()
                .getAppInfo().isShowFastLoginList() || SdkManager.getInstance().getAppInfo()
                .getMainLoginType() != MainLoginType.REGISTER) {
            return;
        }
        View viewClose = findViewById(Res.id.nd_iv_dialog_close);
        if (viewClose != null) {
            viewClose.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setCloseBtnUI();
        mEtUserName = findViewById(Res.id.nd_et_username);
        mEtPassword = findViewById(Res.id.nd_et_pwd);
        mBtnRegister = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mTvOtherLogin = findViewById(Res.id.nd_other_account_login);
        mIvPasswordEye = findViewById(Res.id.nd_iv_password_eye);
        mDialogCbAgreement = findViewById(Res.id.nd_cb_agreement);
        mTvAgreementTip = findViewById(Res.id.nd_tv_show_agreement_tip);
        mTvAgreement = findViewById(Res.id.nd_tv_show_agreement);
        ImageView ivLogo = findViewById(Res.id.nd_iv_logo);
        if (ivLogo != null && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            ivLogo.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }

    }

    private void bindEvent() {
        mBtnRegister.setOnClickListener(this);
        mTvOtherLogin.setOnClickListener(this);
        mIvPasswordEye.setOnClickListener(this);
        mTvAgreementTip.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
    }

    /**
     * Matches any language code containing "ar"; under that locale the agreement link text is
     * hidden while the tip and checkbox stay visible.
     */
    private boolean isAr() {
        return getActivityContext().getResources().getConfiguration().locale.getLanguage()
                .contains("ar");
    }

    private void initData() {
        // When the privacy agreement is off, the checkbox is hidden along with both texts, and
        // isAgreementChecked still reports the hidden checkbox's own state.
        if (SdkManager.getInstance().getAppInfo().isShowPrivacyAgree()) {
            if (isAr()) {
                mTvAgreement.setVisibility(View.GONE);
            } else {
                mTvAgreement.setVisibility(View.VISIBLE);
            }
            mTvAgreementTip.setVisibility(View.VISIBLE);
            mDialogCbAgreement.setVisibility(View.VISIBLE);
        } else {
            mTvAgreement.setVisibility(View.GONE);
            mTvAgreementTip.setVisibility(View.GONE);
            mDialogCbAgreement.setVisibility(View.GONE);
        }
        mPresenter = new RegisterPresenter(this, listener);
        mPresenter.init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            mPresenter.register();
        } else if (id == Res.id.nd_other_account_login) {
            // The types array matches LoginDialog's listener and name constructor parameters, so
            // the login dialog receives the same result listener and an empty account name.
            DialogManager
                    .showExclusiveDialog(LoginDialog.class, getActivityContext(), true, new Class[] {
                                    NdCallbackListener.class, String.class }, new Object[] { listener,
                            "" });
        } else if (id == Res.id.nd_iv_password_eye) {
            mPresenter.togglePasswordVisibility(mEtPassword);
        } else if (id == Res.id.nd_tv_show_agreement || id == Res.id.nd_tv_show_agreement_tip) {
            mPresenter.showAgreement();
        }
    }

    @Override
    public void onBack() {
        mPresenter.handleBack();
    }

    @Override
    public EditText getUserNameEt() {
        return mEtUserName;
    }

    @Override
    public EditText getPasswordEt() {
        return mEtPassword;
    }

    @Override
    public String getUserName() {
        return mEtUserName.getText().toString();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString();
    }

    @Override
    public void setUserName(String userName) {
        mEtUserName.setText(userName);
    }

    @Override
    public void setPassword(String password) {
        mEtPassword.setText(password);
    }

    @Override
    public ImageView getIconEye() {
        return mIvPasswordEye;
    }

    /**
     * Reads the checkbox directly, whether it is visible or not.
     */
    @Override
    public boolean isAgreementChecked() {
        return mDialogCbAgreement.isChecked();
    }

    @Override
    public void setRegisterBtn(boolean enable) {
        mBtnRegister.setEnabled(enable);
    }
}
