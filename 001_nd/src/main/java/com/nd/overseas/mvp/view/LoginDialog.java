/*
 * Builds the account-login dialog. It inflates the layout, then uses the SDK app configuration to
 * decide which entry points are visible: fast register, guest, third-party, forgot password and
 * the close icon. Every user action is handed to a LoginPresenter, which drives the dialog back
 * through the LoginView methods. Those methods fill the account and password fields, install the
 * history list adapter and show the third-party platforms that were returned. onCreate fixes the
 * order: views are looked up and the presenter is created first, click listeners are bound second,
 * and only then is the account prefilled and the text listeners attached.
 */
package com.nd.overseas.mvp.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.adapter.HistoryAccountAdapter;
import com.nd.overseas.login.LoginPresenter;
import com.nd.overseas.login.presenter.contract.LoginPresenterContract;
import com.nd.overseas.mvp.view.contract.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.ClickDebounce;
import com.nd.overseas.util.LogDebug;

import java.util.List;

public class LoginDialog extends BaseDialog implements LoginView, View.OnClickListener {

    /**
     * Result callback handed unchanged to the LoginPresenter and, from the register dialog, back
     * into a new LoginDialog.
     */
    private NdCallbackListener<NdUserInfo> listener;
    /**
     * Account name given by the caller and forwarded to the presenter's initLoginAccount during
     * onCreate; the register dialog passes an empty string here.
     */
    private String mSpecialLoginAccount;
    private EditText mEtLoginAccount;
    private EditText mEtLoginPassword;
    private ListView mLvLoginHistory;
    private ImageView mIvPullDown;
    private View mLayoutLoginHistory;
    private View mLoginHistoryNoContent;
    /**
     * Created in initView, so it is null until onCreate runs; every click, back press and
     * forgot-password tap goes through it.
     */
    private LoginPresenterContract mPresenter;
    private Button mBtnLogin;
    private View mLayoutRegister;
    private LinearLayout mLayoutGuest;
    //三方登录相关
    private LinearLayout mLayoutThirdLogin;
    private LinearLayout mLayoutFb;
    private LinearLayout mLayoutGoogle;
    /**
     * Filled only by showThirdLoginList. Until a matching platform arrives they stay null, and the
     * Google or Facebook click passes whatever is held at that moment.
     */
    private ThirdLoginInfo mGoogleInfo;
    private ThirdLoginInfo mFacebookInfo;

    private TextView versionTv;

    private View forgetPwd;

    public LoginDialog(Activity context, NdCallbackListener<NdUserInfo> listener, String name) {
        super(context);
        this.listener = listener;
        this.mSpecialLoginAccount = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeRes.layout.nd_dialog_account_login);
        initView();
        bindEvent();
        initData();
    }

    /**
     * 设置关闭登录页面关闭按钮UI
     */
    private void setCloseBtnUI() {
        // When a user is already logged in the close icon is left as the layout declares it.
        if (SdkManager.getInstance().getUserInfo() != null) {
            return;
        }
        // The icon is hidden only when all three checks fail. For example, with no user, close
        // icon off, fast login list off and main type ACCOUNT, control reaches the hide below;
        // with main type REGISTER it returns here and the icon stays.
        if (SdkManager.getInstance().getAppInfo().isShowLoginCloseIcon() || SdkManager.getInstance()
            .getAppInfo().isShowFastLoginList() || SdkManager.getInstance().getAppInfo()
            .getMainLoginType() != MainLoginType.ACCOUNT) {
            return;
        }
        View viewClose = findViewById(Res.id.nd_iv_dialog_close);
        if (viewClose != null) {
            viewClose.setVisibility(View.GONE);
        }
    }

    private void initView() {
        //设置关闭按钮的可见性
        setCloseBtnUI();
        // The presenter is built before the views are looked up; bindEvent and initData both rely
        // on it already existing.
        mPresenter = new LoginPresenter(this, listener);
        mLayoutRegister = findViewById(Res.id.nd_tv_fast_register_link);
        mLayoutGuest = findViewById(Res.id.nd_tv_guest_link);
        mLayoutThirdLogin = findViewById(Res.id.nd_login_third_login);
        mLayoutFb = findViewById(Res.id.nd_ll_fb);
        mLayoutGoogle = findViewById(Res.id.nd_ll_google);
        mIvPullDown = findViewById(Res.id.nd_iv_pull_down);
        mBtnLogin = findViewById(Res.id.nd_tv_confirm_btn_confirm);
        mEtLoginAccount = findViewById(Res.id.nd_et_login_account);
        mEtLoginPassword = findViewById(Res.id.nd_et_login_password);
        mLvLoginHistory = findViewById(Res.id.nd_lv_login_history);
        mLayoutLoginHistory = findViewById(Res.id.nd_layout_login_history);
        // Both the history panel and its empty-state text start hidden; the pull-down arrow and
        // the presenter decide later when they appear.
        mLayoutLoginHistory.setVisibility(View.GONE);
        mLoginHistoryNoContent = findViewById(Res.id.nd_tv_login_history_no_content);
        mLoginHistoryNoContent.setVisibility(View.GONE);
        // Every touch on the empty-state text is turned into a click and consumed, so it is not
        // passed on to views beneath the history panel.
        mLoginHistoryNoContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return true;
            }
        });
        // 快速注册入口按钮
        if (SdkManager.getInstance().getAppInfo().isShowFastLogin()) {
            mLayoutRegister.setVisibility(View.VISIBLE);
        } else {
            mLayoutRegister.setVisibility(View.GONE);
        }
        //游客注册入口按钮
        if (SdkManager.getInstance().getAppInfo().isShowGuestLogin()) {
            mLayoutGuest.setVisibility(View.VISIBLE);
        } else {
            mLayoutGuest.setVisibility(View.GONE);
        }
        // The third-party container is optional in the layout, so its visibility is set only when
        // the view exists; the Facebook and Google buttons are handled the same way in bindEvent
        // and showThirdLoginList.
        if (mLayoutThirdLogin != null) {
            // 三方登录入口按钮
            if (SdkManager.getInstance().getAppInfo().isShowThirdLogin()) {
                mLayoutThirdLogin.setVisibility(View.VISIBLE);
            } else {
                mLayoutThirdLogin.setVisibility(View.GONE);
            }
        }
        // 显示版本号
        versionTv = findViewById(Res.id.nd_login_tv_version);
        versionTv.setText("V2.3.8.210726");
        //设置是否显示底部官方logo
        ImageView ivLogo = findViewById(Res.id.nd_iv_logo);
        // Without the official-logo flag the logo view keeps whatever image the layout declares.
        if (ivLogo != null && SdkManager.getInstance().getAppInfo().isShowOfficialLogo()) {
            ivLogo.setImageResource(Res.drawable.nd_icon_nd_official_logo);
        }

       forgetPwd = findViewById(Res.id.nd_forget_pwd);
       // The forgot-password link is shown and wired only when a non-empty URL is configured;
       // otherwise it is hidden and gets no click handler.
       if(SdkManager.getInstance().getAppInfo() != null && !TextUtils.isEmpty(
            SdkManager.getInstance().getAppInfo().getForgetPwdUrl())) {
           forgetPwd.setVisibility(View.VISIBLE);
           forgetPwd.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   //打开忘记密码页面
                   mPresenter.openForgetPassword();
               }
           });
       }else{
           forgetPwd.setVisibility(View.GONE);
       }
    }

    /**
     * All clickable views route to onClick in this class; the optional third-party views are bound
     * only when the layout contains them.
     */
    private void bindEvent() {
        mIvPullDown.setOnClickListener(this);
        mLayoutRegister.setOnClickListener(this);
        mLayoutGuest.setOnClickListener(this);
        if (mLayoutThirdLogin != null) {
            mLayoutThirdLogin.setOnClickListener(this);
        }
        if (mLayoutFb != null) {
            mLayoutFb.setOnClickListener(this);
        }
        if (mLayoutGoogle != null) {
            mLayoutGoogle.setOnClickListener(this);
        }
        mEtLoginAccount.setOnClickListener(this);
        mEtLoginPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
    }

    private void initData() {
        mPresenter.initLoginAccount(mSpecialLoginAccount);
        // The platform list is requested only if at least one third-party button exists; the
        // answer comes back through showThirdLoginList.
        if (mLayoutGoogle != null || mLayoutFb != null) {
            mPresenter.requestThirdLoginList();
        }
        // The watchers are attached only after initLoginAccount has been called, so text it sets
        // synchronously does not trigger the password-clearing watcher.
        listenerInputChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //游客注册和三方登录，都需要判断防快速点击
        if ((id == Res.id.nd_tv_guest_link || id == Res.id.nd_ll_fb || id == Res.id.nd_ll_google)) {
            if (ClickDebounce.isRapidClick()) {
                LogDebug.w("LoginDialog", "点击登录过快，已拦截！", getActivityContext());
                return;
            }
        }
        if (id == Res.id.nd_tv_fast_register_link) {
            mPresenter.fastRegister();
        } else if (id == Res.id.nd_tv_guest_link) {
            mPresenter.guestLogin();
        } else if (id == Res.id.nd_ll_fb) {
            mPresenter.thirdLogin(mFacebookInfo);
        } else if (id == Res.id.nd_ll_google) {
            mPresenter.thirdLogin(mGoogleInfo);
        } else if (id == Res.id.nd_login_third_login) {
            mPresenter.openThirdLogin();
        } else if (id == Res.id.nd_iv_pull_down) {
            // The keyboard is hidden and focus is kept on the account field around the toggle,
            // because losing that focus closes the history list through the focus listener set in
            // listenerInputChanged.
            hideInput();
            mEtLoginAccount.requestFocus();
            changeLayoutLoginHistoryVisibility(!getLayoutLoginHistoryVisibility());
            mEtLoginAccount.requestFocus();
            // After focus is restored the cursor is moved to the end of the account text.
            moveCursor(mEtLoginAccount);
        } else if (id == Res.id.nd_tv_confirm_btn_confirm) {
            mPresenter.login();
        }
    }

    @Override
    public void onBack() {
        mPresenter.handleBack();
    }

    /**
     * Places the cursor after the last character; empty text leaves the selection untouched.
     */
    private void moveCursor(EditText editText) {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
    }

    /**
     * Hides the soft keyboard using the account field's window token. It does nothing when the
     * input method is inactive or the field has no window, and any exception from the lookup or
     * hide is ignored.
     */
    public void hideInput() {
        try {
            InputMethodManager inputManager =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive() && mEtLoginAccount.getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(mEtLoginAccount.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置登录历史布局与下拉箭头动画
     */
    @Override
    public void changeLayoutLoginHistoryVisibility(boolean show) {
        // The arrow turns to 180 degrees while the list is shown and back to 0 when hidden. Below
        // API 11 a zero-duration RotateAnimation with fillAfter snaps the arrow to that angle and
        // holds it, since setRotation only exists from API 11.
        mLayoutLoginHistory.setVisibility(show ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation =
                new RotateAnimation(0, show ? 180 : 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillAfter(true);
            mIvPullDown.startAnimation(rotateAnimation);
        } else {
            setRotationSdk11(show);
        }
    }

    /**
     * setRotation needs API 11, hence the annotation and the version check in
     * changeLayoutLoginHistoryVisibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setRotationSdk11(boolean show) {
        mIvPullDown.setRotation(show ? 180 : 0f);
    }

    /**
     * The toggle reads state from the panel itself: only VISIBLE counts as shown, while GONE or
     * INVISIBLE count as hidden.
     */
    public boolean getLayoutLoginHistoryVisibility() {
        return mLayoutLoginHistory.getVisibility() == View.VISIBLE;
    }

    /**
     * 监听文本变化
     */
    public void listenerInputChanged() {
        // Losing focus on the account field, or pressing the keyboard's Next action, closes the
        // history list.
        mEtLoginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    changeLayoutLoginHistoryVisibility(false);
                }
            }
        });
        mEtLoginAccount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    changeLayoutLoginHistoryVisibility(false);
                }
                // Returning false leaves the Next action to default handling, so focus still moves
                // on to the next field.
                return false;
            }
        });
        mEtLoginAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account text, typed or set through setUserName, empties the
                // password, so a password never stays paired with a different account.
                clearPassword();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public EditText getUserNameEt() {
        return mEtLoginAccount;
    }

    @Override
    public EditText getPasswordEt() {
        return mEtLoginPassword;
    }

    @Override
    public String getUserName() {
        return mEtLoginAccount.getText().toString();
    }

    @Override
    public String getPassword() {
        return mEtLoginPassword.getText().toString();
    }

    @Override
    public void setLoginEnable(boolean enable) {
        mBtnLogin.setEnabled(enable);
    }

    @Override
    public void clearPassword() {
        mEtLoginPassword.setText("");
    }

    /**
     * Because of the account watcher this also clears the password field, so a caller filling both
     * fields must call setPassword after setUserName.
     */
    @Override
    public void setUserName(String userName) {
        mEtLoginAccount.setText(userName);
    }

    @Override
    public void setPassword(String password) {
        mEtLoginPassword.setText(password);
    }

    @Override
    public void setHistoryAdapter(HistoryAccountAdapter adapter) {
        mLvLoginHistory.setAdapter(adapter);
    }

    @Override
    public void setHistoryItemClickListener(AdapterView.OnItemClickListener listener) {
        mLvLoginHistory.setOnItemClickListener(listener);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE for the empty-history
     * text.
     */
    @Override
    public void setNoLoginHistory(int visibility) {
        mLoginHistoryNoContent.setVisibility(visibility);
    }

    /**
     * Existing layout params get the new height in place; when the panel has none yet, full-width
     * params with that height are created and assigned.
     */
    @Override
    public void setHistoryListHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mLayoutLoginHistory.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mLayoutLoginHistory.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> infoList) {
        // A null or empty list leaves both buttons as the layout declares them and both platform
        // infos null.
        if (infoList == null || infoList.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : infoList) {
            // Google and Facebook buttons are shown only for matching entries and when the layout
            // has them; when one platform appears more than once, the last entry wins.
            if (info != null && info.getPlatform() == Platform.GOOGLE && mLayoutGoogle != null) {
                mLayoutGoogle.setVisibility(View.VISIBLE);
                mGoogleInfo = info;
            }
            if (info != null && info.getPlatform() == Platform.FACEBOOK && mLayoutFb != null) {
                mLayoutFb.setVisibility(View.VISIBLE);
                mFacebookInfo = info;
            }
        }
    }
}
