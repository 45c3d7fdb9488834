/*
 * Runs the registration screen. init starts the password field hidden with the matching eye icon.
 * register validates the fields with checkInput, sends them, and on success either shows the
 * credentials picture dialog or reports the user at once. checkInput and openAgreement are static
 * and take everything they need as arguments. handleBack follows LoginPresenter's back rule.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.presenter.contract.RegisterPresenterContract;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.contract.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.PasswordValidator;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

/**
 * Registration: the input is checked here, then the name and password go to the server by
 * password login (act 89), which creates an account for a new name.
 */
public class RegisterPresenter extends GuestThirdLoginFlow implements RegisterPresenterContract {

    private final RegisterView view;
    private final NdCallbackListener<NdUserInfo> listener;

    public RegisterPresenter(RegisterView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void init() {
        // Starting hidden keeps the eye icon and togglePasswordVisibility's instanceof test in
        // agreement from the first tap.
        view.getPasswordEt().setTransformationMethod(PasswordTransformationMethod.getInstance());
        view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye);
        view.setRegisterBtn(true);
    }

    @Override
    public void register() {
        final Activity activity = view.getActivityContext();
        final String userName = view.getUserName().trim();
        final String password = view.getPassword();
        // agreementMissing is true only when the app shows the privacy agreement and the box is
        // unticked; when the app hides the agreement, this check can never fail.
        int error = checkInput(userName, password,
                SdkManager.getInstance().getAppInfo().isShowPrivacyAgree() && !view.isAgreementChecked());
        if (error != 0) {
            NdToast.showToast(activity, error);
            return;
        }
        // The button is disabled and loading shown until the callback; the callback re-enables the
        // button on both outcomes.
        view.setRegisterBtn(false);
        view.showLoading();
        RequestFacade.passwordLogin(activity, userName, password, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.setRegisterBtn(true);
                // Copies the request listener's result onto the caller's listener before any
                // report.
                listener.setResult(getResult());
                if (code == 0) {
                    DialogManager.clearDialogs();
                    if (SdkManager.getInstance().getAppInfo().isShowGuestScreenshot()) {
                        // The new credentials are offered for saving as a picture first.
                        showScreenshotDialog(view, Res.string.nd_account_register_save_to_album,
                                activity.getString(Res.string.nd_account_info_title),
                                userName, password, true, listener);
                    } else {
                        // Without the picture step, the new user is reported at once with code 0.
                        listener.callback(0, SdkManager.getInstance().getUserInfo());
                    }
                } else {
                    view.hideLoading();
                    // Unlike the login screen, a failure here keeps the typed password in its
                    // field.
                    NdToast.httpToast(activity, this, Res.string.nd_error_common);
                    listener.callback(code, null);
                }
            }
        });
    }

    /**
     * The string id of the first rule the input breaks, or 0 when it may be sent.
     */
    static int checkInput(String userName, String password, boolean agreementMissing) {
        // Rules run in a fixed order and the first broken one wins. For example, with a valid name
        // and password that are equal and the agreement unticked, the same-name message is
        // returned, not the agreement one.
        if (!SdkUtil.checkAccount(userName)) {
            return Res.string.nd_account_check;
        }
        if (TextUtils.isEmpty(password)) {
            return Res.string.nd_password_null;
        }
        if (!PasswordValidator.isValidPassword(password)) {
            return Res.string.nd_password_check;
        }
        // The name was trimmed by register while the password is compared as typed.
        if (userName.equals(password)) {
            return Res.string.nd_password_and_user_name_cannot_same;
        }
        if (agreementMissing) {
            return Res.string.nd_agreement_unchecked_tips;
        }
        return 0;
    }

    @Override
    public void togglePasswordVisibility(EditText passwordEt) {
        // The hidden state is read from the field itself rather than from a flag, so it stays
        // correct if the transformation is changed elsewhere.
        boolean hidden = passwordEt.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (hidden) {
            passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye_on);
        } else {
            passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye);
        }
        // Setting a transformation can move the caret, so it is put back at the end of the text.
        passwordEt.setSelection(passwordEt.getText().length());
    }

    @Override
    public void showAgreement() {
        openAgreement(view.getActivityContext());
    }

    /**
     * The user agreement page, whose address app init delivers.
     */
    static void openAgreement(Activity activity) {
        String url = SdkManager.getInstance().getConfig().protocolUrl;
        // Without a URL from init there is nothing to open; the user gets a generic error toast
        // and no dialog.
        if (TextUtils.isEmpty(url)) {
            NdToast.showToast(activity, Res.string.nd_error_common);
            return;
        }
        DialogManager.showExclusiveDialog(WebAgreementDialog.class, activity, true,
                new Class[]{String.class}, new Object[]{url});
    }

    @Override
    public void handleBack() {
        LoginPresenter.backOrCancel(listener);
    }
}
