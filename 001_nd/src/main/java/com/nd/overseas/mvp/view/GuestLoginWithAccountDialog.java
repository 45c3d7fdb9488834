/*
 * Shows a username and password form for logging in with an existing account. onCreate inflates
 * the layout, finds the views, wires both buttons and then builds a GuestLoginPresenter with the
 * caller's listener. Confirm asks the presenter to log in; the presenter reads the fields back
 * through the GuestLoginView getters and can disable the button or clear the password. Cancel
 * calls DialogManager.showPrevious, and every show logs an analytics event.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.GuestLoginPresenter;
import com.nd.overseas.login.presenter.contract.GuestLoginActions;
import com.nd.overseas.mvp.view.contract.GuestLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

public class GuestLoginWithAccountDialog extends BaseDialog implements GuestLoginView, View.OnClickListener
{

    private Button mBtnConfirm;
    private Button mBtnCancel;
    private EditText mEtPwd;
    private EditText mEtUsername;

    /**
     * Null until initData runs in onCreate; onClick checks for that before using it.
     */
    private GuestLoginActions mPresenter;

    private NdCallbackListener<NdUserInfo> listener;

    public GuestLoginWithAccountDialog(Activity activityContext, NdCallbackListener<NdUserInfo> listener)
    {

        super(activityContext);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout.nd_dialog_guest_with_account);

        initView();
        bindEvent();
        initData();
    }

    private void initView()
    {
        mEtUsername = findViewById(Res.id.nd_et_username);
        mEtPwd = findViewById(Res.id.nd_et_pwd);

        mBtnCancel = findViewById(Res.id.nd_tv_confirm_btn_cancel);
        mBtnConfirm = findViewById(Res.id.nd_tv_confirm_btn_confirm);

        ImageView iv = findViewById(Res.id.nd_iv_logo);
        // The logo view may be absent from the layout; the official logo is set only when the app
        // info flag is on.
        if (iv != null && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            iv.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }
    }

    private void bindEvent()
    {
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    private void initData()
    {
        // Created after the click listeners are wired, which is why onClick guards against null.
        mPresenter = new GuestLoginPresenter(this, listener);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == Res.id.nd_tv_confirm_btn_confirm) {
            // 已有账号登录
            if (mPresenter != null) {
                mPresenter.loginWithAccount();
            }
        } else if (id == Res.id.nd_tv_confirm_btn_cancel) {
            // 取消
            DialogManager.showPrevious();
        }
    }

    /**
     * 获取用户名输入框
     *
     * @return
     */
    @Override
    public EditText getUserNameEt()
    {
        // Hands the field itself to the presenter, not just its text, so the presenter can act on
        // the view directly.
        return mEtUsername;
    }

    /**
     * 获取密码输入框
     *
     * @return
     */
    @Override
    public EditText getPasswordEt()
    {
        return mEtPwd;
    }

    /**
     * 获取用户名
     *
     * @return
     */
    @Override
    public String getUserName()
    {
        // The text is read fresh on each call and returned untrimmed; an empty field gives an
        // empty string.
        return mEtUsername.getText().toString();
    }


    /**
     * 获取密码
     *
     * @return
     */
    @Override
    public String getPassword()
    {
        return mEtPwd.getText().toString();
    }

    /**
     * 控制登录按钮是否可用
     *
     * @param enabled
     */
    @Override
    public void setLoginEnable(boolean enabled)
    {
        mBtnConfirm.setEnabled(enabled);
    }

    /**
     * 清空密码
     */
    @Override
    public void clearPassword()
    {
        // Only the password is cleared; the username stays filled for the next attempt.
        mEtPwd.setText("");
    }

    @Override
    public void show()
    {
        super.show();
        // The event is logged after the base show on every call, so reopening the dialog logs it
        // again.
        AnalyticsHelper.customEvent(getActivityContext(),
                "ndsdk_login_show",
                "弹出登录框",
                "",
                "弹出登录框");
    }
}
