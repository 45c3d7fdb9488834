/*
 * Drives the bind-email dialog through two server calls. sendVerifyCode validates the address and,
 * on success, starts a 60-second countdown that keeps the send button disabled. bindEmail
 * validates the address and the code. On success it stores the address on the current user, closes
 * the dialog, shows the dialog now on top and reports the user to the listener. Both paths run
 * checkEmail first and disable their button while the request is out. release stops the countdown
 * timer.
 */
package com.nd.overseas.login;

import android.app.Activity;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.presenter.contract.BindEmailActions;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.contract.BindEmailView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.RepeatTimer;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

/**
 * Binding an email: a verify code is sent to the address (act 63), then the address and code
 * are checked by the server (act 64). The send button waits out a countdown between sends.
 */
public class BindEmailPresenter implements BindEmailActions {

    /**
     * The count shown when the countdown starts, also passed to the timer; each tick's label is
     * this value minus the tick number.
     */
    static final int COUNTDOWN_SECONDS = 60;

    private final BindEmailView view;
    private final NdCallbackListener<NdUserInfo> listener;
    private final RepeatTimer timer = new RepeatTimer();

    public BindEmailPresenter(BindEmailView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * Checks the address and the agreement; false after telling the user what is wrong.
     */
    private boolean checkEmail(String email) {
        Activity activity = view.getActivityContext();
        // The checks stop at the first failure: empty or blank, then format, then the agreement
        // box, which is checked only when the app asks for privacy consent. Only one problem is
        // reported at a time.
        if (email == null || email.trim().length() == 0) {
            NdToast.showToast(activity, Res.string.nd_error_mail_empty);
            view.emailInputHighLight();
            return false;
        }
        if (!SdkUtil.checkEmailFormat(email)) {
            NdToast.showToast(activity, Res.string.nd_error_mail_format_invalid);
            view.emailInputHighLight();
            return false;
        }
        if (SdkManager.getInstance().getAppInfo().isShowPrivacyAgree() && !view.isAgreementChecked()) {
            NdToast.showToast(activity, Res.string.nd_agreement_unchecked_tips);
            return false;
        }
        return true;
    }

    @Override
    public void sendVerifyCode(String email) {
        if (!checkEmail(email)) {
            return;
        }
        final Activity activity = view.getActivityContext();
        // The button is disabled before the request. Only a failed reply re-enables it here; after
        // a success it stays disabled until the countdown ends.
        view.switchSendVerifyButtonState(false);
        view.showLoading();
        RequestFacade.verifyEmail(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.hideLoading();
                if (code == 0) {
                    NdToast.showToast(activity, Res.string.nd_success_send_verify_code);
                    view.clearVerifyInput();
                    startCountdown();
                } else {
                    view.switchSendVerifyButtonState(true);
                    NdToast.httpToast(activity, this, Res.string.nd_error_send_verify_code_failed);
                }
            }
        }, email);
    }

    private void startCountdown() {
        final Activity activity = view.getActivityContext();
        // The label shows the full count right away instead of waiting for the timer's first tick.
        view.setSendVerifyButtonText(activity.getString(Res.string.nd_timer_count_down, COUNTDOWN_SECONDS));
        timer.startTimer(1000, 1000, COUNTDOWN_SECONDS, new RepeatTimer.RepeatCallback() {
            @Override
            public void onTick(int tick) {
                // Tick 1 shows 59 and tick 15 shows 45.
                view.setSendVerifyButtonText(activity.getString(Res.string.nd_timer_count_down,
                        COUNTDOWN_SECONDS - tick));
            }

            @Override
            public void onFinish() {
                // Stops the timer, puts back the normal send label and re-enables the button so
                // another code can be requested.
                timer.stopTimer();
                view.setSendVerifyButtonText(activity.getString(Res.string.nd_btn_send_verify_code));
                view.switchSendVerifyButtonState(true);
            }
        });
    }

    @Override
    public void bindEmail(final String email, String verifyCode) {
        if (!checkEmail(email)) {
            return;
        }
        final Activity activity = view.getActivityContext();
        // The code is checked only after the address passed, so when both are wrong only the
        // address field is highlighted.
        if (verifyCode == null || verifyCode.length() == 0) {
            NdToast.showToast(activity, Res.string.nd_error_verify_code_empty);
            view.verifyInputHighLight();
            return;
        }
        if (!SdkUtil.checkEmailVerifyCode(verifyCode)) {
            NdToast.showToast(activity, Res.string.nd_error_verify_code_format_invalid);
            view.verifyInputHighLight();
            return;
        }
        // Unlike the send button, the bind button is re-enabled on every reply, success or
        // failure.
        view.switchBindEmailButtonState(false);
        view.showLoading();
        RequestFacade.verifyEmailCode(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.hideLoading();
                view.switchBindEmailButtonState(true);
                if (code == 0) {
                    // The address is stored locally only when a user is logged in; with no user
                    // the listener is still called, with null.
                    NdUserInfo user = SdkManager.getInstance().getUserInfo();
                    if (user != null) {
                        user.setEmail(email);
                    }
                    NdToast.showToast(activity, Res.string.nd_success_bind_mail);
                    view.closeDialog();
                    // The screen this one covered comes back.
                    BaseDialog current = DialogManager.getCurrentDialog();
                    if (current != null) {
                        current.show();
                    }
                    // getResult here is this request callback's own result. It is handed to the
                    // caller's listener before that listener is called.
                    listener.setResult(getResult());
                    listener.callback(0, user);
                } else {
                    // On failure the dialog stays open with the code field highlighted and the
                    // button enabled again, so the user can retry.
                    view.verifyInputHighLight();
                    NdToast.httpToast(activity, this, Res.string.nd_error_bind_email);
                }
            }
        }, email, verifyCode);
    }

    @Override
    public void showAgreement() {
        RegisterPresenter.openAgreement(view.getActivityContext());
    }

    @Override
    public void release() {
        // Stops a running countdown so no further ticks update the view after release.
        timer.stopTimer();
    }
}
