/*
 * Drives guest login and third-party login for a view, and reports the outcome through an
 * NdCallbackListener<NdUserInfo>. Guest login starts at startGuestLogin, which may first ask for
 * storage permission: lite apps show a reminder dialog first, other apps ask directly.
 * performGuestLogin then sends the request. On success, with a stored password and the screenshot
 * option on, the account details appear in a dialog the user can save to the gallery, and the
 * listener fires only after that dialog is captured or dismissed. Third-party login goes through
 * confirmGuestSwitch or startThirdPartyLogin, which hand the authorization result to a
 * ThirdLoginRetryListener.
 */
package com.nd.overseas.login;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.ui.widget.listener.AlertCancelListener;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.ScreenshotUserInfoDialog;
import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.permission.Permission;
import com.nd.overseas.permission.PermissionHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.PrefsStore;
import com.nd.overseas.util.ScreenshotUtils;
import com.nd.overseas.widget.NdToast;

import java.util.List;

import org.json.JSONObject;

/**
 * Guest and third-party login flow
 */
public abstract class GuestThirdLoginFlow extends LoginBase {

    /**
     * Need to click OK to apply for storage permission
     */
    private void showGuestReminder(final BaseView view, final NdCallbackListener<NdUserInfo> listener,
                                   final boolean isDefaultGuest, final boolean showError) {
        (new Handler()).post(new Runnable() {
            // A Handler created with no arguments binds to the calling thread's Looper, so the
            // caller must be on a thread that has one. Posting defers the alert until the current
            // message has finished.
            @Override
            public void run() {
                DialogLauncher.showAlert(view.getActivityContext(), 0, Res.string.nd_guest_login_reminder, Res.string.nd_confirm,
                        new AlertCancelListener() {
                            @Override
                            public boolean onCancel() {
                                // Cancelling the reminder goes no further: no login is started and
                                // the listener is not called from here.
                                return true;
                            }

                            @Override
                            public void onConfirm() {
                                // Only the confirm button leads to the permission request, and
                                // that request always continues on to guest login.
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_permission_confirm",
                                        "游客登录申请权限提示确认", "",
                                        "游客登录权限申请");
                                requestGuestPermission(view, listener, isDefaultGuest, showError);
                            }
                        });
            }
        });
    }

    /**
     * Request Guest storage permissions
     */
    final void requestGuestPermission(final BaseView view, final NdCallbackListener<NdUserInfo> listener,
                                      final boolean isDefaultGuest, final boolean showError) {
        String permissionTip = view.getActivityContext().getString(Res.string.nd_guest_store_permission_msg);
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onResult(List<Permission> list) {
                // Login goes ahead whether or not permission was granted; only the analytics event
                // differs, so refusing does not block guest login.
                if (PermissionHelper.hasPermission(view.getActivityContext())) {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_permission_allow",
                            "允许游客登录申请权限", "", "游客登录权限申请");
                    performGuestLogin(view, listener, isDefaultGuest, showError);
                } else {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_permission_reject",
                            "拒绝游客登录申请权限", "", "游客登录权限申请");
                    performGuestLogin(view, listener, isDefaultGuest, showError);
                }
            }
        };

        // The helper's pre-page is asked for only in non-lite apps; in lite apps startGuestLogin
        // shows its own reminder dialog before reaching here.
        boolean showPrePage = !SdkManager.getInstance().getAppInfo().isLite();
        PermissionHelper.requestPermission(view.getActivityContext(), permissionTip, showPrePage, callback);
        // The flag is cleared as soon as the request is made. Later guest logins without
        // permission then take the no-request branch in startGuestLogin and go straight to
        // performGuestLogin.
        PrefsStore.saveShowGuestStorePermission(view.getActivityContext(), false);
    }

    /**
     * Start guest account login
     */
    protected void startGuestLogin(final BaseView view, final NdCallbackListener<NdUserInfo> listener,
                                   final boolean isDefaultGuest, final boolean showError) {
        // There are three paths. If permission is already held, login starts at once. If it is not
        // held and the stored flag is still set, the user is asked first, with a reminder first in
        // lite apps. If it is not held and the flag has been cleared, login starts without asking.
        if (!PermissionHelper.hasPermission(view.getActivityContext())) {
            if (PrefsStore.getShowGuestStorePermission(view.getActivityContext())) {
                if (SdkManager.getInstance().getAppInfo().isLite()) {
                    showGuestReminder(view, listener, isDefaultGuest, showError);
                } else {
                    requestGuestPermission(view, listener, isDefaultGuest, showError);
                }
            } else { // Do not request storage permissions during guest login
                performGuestLogin(view, listener, isDefaultGuest, showError);
            }
        } else {
            performGuestLogin(view, listener, isDefaultGuest, showError);
        }
    }

    /**
     * Perform guest account login
     */
    private void performGuestLogin(final BaseView view, final NdCallbackListener<NdUserInfo> listener,
                                   final boolean isDefaultGuest, final boolean showError) {
        // Builds the analytics params {"isDefaultGuest":1} for true or {"isDefaultGuest":0} for
        // false; both the click event and the success event reuse them.
        final String guestLoginParams = String.format("{\"%1$s\":%2$s}", "isDefaultGuest", (isDefaultGuest ? 1 : 0));

        // Only the failure branch below hides the loading indicator explicitly.
        view.showLoading();
        RequestFacade.guestLogin(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                // The request's result text is copied into the caller's listener before either
                // branch calls it, so the caller can read it inside its own callback.
                listener.setResult(getResult());
                if (code == 0) {
                    // Managed dialogs are cleared before any screenshot dialog opens, so the new
                    // dialog is not removed along with them.
                    DialogManager.clearDialogs();

                    String username = "";
                    String password = "";
                    // Username and password come from the session user held by SdkManager; with no
                    // user, both stay empty strings.
                    NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        password = userInfo.getPwd();
                        username = userInfo.getUserName();
                    }

                    // With an empty password or the screenshot option off, the listener gets the
                    // user at once. Otherwise the screenshot path calls it later, once the user
                    // saves or dismisses the dialog.
                    if (TextUtils.isEmpty(password) || !SdkManager.getInstance().getAppInfo().isShowGuestScreenshot()) {
                        listener.callback(0, SdkManager.getInstance().getUserInfo());
                    } else {
                        // Passing false selects the single-button alert in showScreenshotAlert.
                        showScreenshotDialog(view,
                                Res.string.nd_account_password_save_to_album,
                                view.getActivityContext().getString(Res.string.nd_guest_account_info_title),
                                username, password, false, listener);
                    }

                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_success",
                            "游客登录成功", guestLoginParams, "游客登录");
                } else {
                    view.hideLoading();
                    // showError lets callers suppress the toast; the listener still receives the
                    // failing code, with null data.
                    if (showError) {
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                    listener.callback(code, null);

                    // For code 5 with isDefaultGuest false, this gives errorCode 5, isDefaultGuest
                    // 0 and errorMsg set to the result text. If getResult() is null, org.json
                    // drops the errorMsg key.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("errorCode", code);
                        object.put("isDefaultGuest", isDefaultGuest ? 1 : 0);
                        object.put("errorMsg", getResult());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_fail",
                            "游客登录失败", object.toString(), "游客登录");

                    // The Exception only carries the message "...#code#result" for the analytics
                    // call; the log level is derived from the code.
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("游客登录失败#" + code + "#" + getResult()),
                            AnalyticsHelper.getExceptionLogLevel(code), "游客登录");
                }
            }
        });

        // The click event is sent after the request is started, whatever its outcome.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login", "点击游客登录",
                guestLoginParams, "游客登录");
    }

    /**
     * Show screenshots window
     */
    protected void showScreenshotDialog(final BaseView view,
                                        final int tipText,
                                        final String title,
                                        final String username,
                                        final String password, final boolean withCancelButton,
                                        final NdCallbackListener<NdUserInfo> listener) {
        // The Class array names the three String parameter types that match the title, username
        // and password passed to ScreenshotUserInfoDialog.
        Dialog screenshotDialog = DialogManager.showDialog(ScreenshotUserInfoDialog.class,
                view.getActivityContext(),
                new Class<?>[]{String.class, String.class, String.class},
                new Object[]{title, username, password});
        // The account dialog is shown and then at once hidden behind the alert below.
        showScreenshotAlert(screenshotDialog, view, tipText, withCancelButton, listener);
    }

    /**
     * screenshot alert
     */
    private void showScreenshotAlert(final Dialog screenshotDialog,
                                     final BaseView view,
                                     final int tipText, boolean withCancelButton,
                                     final NdCallbackListener<NdUserInfo> listener) {
        // The dialog is hidden rather than dismissed, so the same Dialog object can be captured
        // later. Every exit path hides it again and removes it from DialogManager when it is a
        // BaseDialog.
        screenshotDialog.hide();
        // True gives a two-button confirm; false gives a single-button alert. Either way a cancel
        // reports the login.
        if (withCancelButton) {
            DialogLauncher.showConfirm(view.getActivityContext(), 0, tipText,
                    Res.string.nd_alert_default_cancel_tip,
                    Res.string.nd_alert_default_confirm_tip, new AlertListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming leads to the permission check and then to the capture.
                            requestScreenshotPermission(screenshotDialog, view, listener);
                        }

                        @Override
                        public void onCancel() {
                            screenshotDialog.hide();
                            // Only BaseDialog instances can be removed from DialogManager; any
                            // other Dialog is just hidden.
                            if (screenshotDialog instanceof BaseDialog) {
                                DialogManager.removeDialog((BaseDialog) screenshotDialog);
                            }
                            // Declining still counts as a completed login: the listener gets code
                            // 0 and the current user.
                            listener.callback(0, SdkManager.getInstance().getUserInfo());
                        }
                    });
        } else {
            DialogLauncher.showAlert(view.getActivityContext(), 0, tipText, Res.string.nd_alert_default_confirm_tip, new AlertCancelListener() {
                @Override
                public boolean onCancel() {
                    screenshotDialog.hide();
                    if (screenshotDialog instanceof BaseDialog) {
                        DialogManager.removeDialog((BaseDialog) screenshotDialog);
                    }
                    listener.callback(0, SdkManager.getInstance().getUserInfo());
                    // Cancelling ends the flow exactly as the two-button variant does: the dialog
                    // is removed and code 0 is reported.
                    return true;
                }

                @Override
                public void onConfirm() {
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_screenshot_confirm",
                            "游客帐号首次登录存入相册", "", "游客登录权限申请");
                    requestScreenshotPermission(screenshotDialog, view, listener);
                }
            });
        }
    }

    /**
     * Request Screenshot storage permissions
     */
    private void requestScreenshotPermission(final Dialog screenshotDialog,
                                             final BaseView view,
                                             final NdCallbackListener<NdUserInfo> listener) {
        // If permission is already held, the capture runs at once. Otherwise the system request is
        // shown, and a refusal ends the flow like a cancel, reporting success without saving
        // anything.
        if (!PermissionHelper.hasPermission(view.getActivityContext())) {
            String permissionTip = view.getActivityContext().getString(Res.string.nd_guest_store_permission_msg);
            PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(List<Permission> list) {
                    if (PermissionHelper.hasPermission(view.getActivityContext())) {
                        captureAndHide(screenshotDialog, view, listener);
                    } else {
                        screenshotDialog.hide();
                        if (screenshotDialog instanceof BaseDialog) {
                            DialogManager.removeDialog((BaseDialog) screenshotDialog);
                        }
                        listener.callback(0, SdkManager.getInstance().getUserInfo());
                    }
                }
            };
            // Here the pre-page is always asked for, unlike the guest-login request, which skips
            // it in lite apps.
            PermissionHelper.requestPermission(view.getActivityContext(), permissionTip, true, callback);
        } else {
            captureAndHide(screenshotDialog, view, listener);
        }
    }

    /**
     * Take screenshots to hide the Dialog
     */
    private void captureAndHide(final Dialog screenshotDialog,
                                final BaseView view,
                                final NdCallbackListener<NdUserInfo> listener) {
        // Any failure in reading the window, drawing the bitmap or saving it is caught and
        // printed, so the login is reported whether or not the picture was saved.
        try {
            View decorView = screenshotDialog.getWindow().getDecorView();
            Bitmap bitmap = ScreenshotUtils.getViewBitmap(decorView);
            if (bitmap != null) {
                ScreenshotUtils.saveScreenshotToGallery(view.getActivityContext(), bitmap);
            }
            // Releases the decor view's drawing cache once the capture is done.
            decorView.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        screenshotDialog.hide();
        if (screenshotDialog instanceof BaseDialog) {
            DialogManager.removeDialog((BaseDialog) screenshotDialog);
        }
        // This is always reported as code 0 with the current user, after the dialog has been
        // removed.
        listener.callback(0, SdkManager.getInstance().getUserInfo());
    }

    /**
     * second confirm when guest switch
     */
    public void confirmGuestSwitch(final BaseView view,
                                   final ThirdLoginInfo info,
                                   final NdCallbackListener<NdUserInfo> listener) {
        // Only a guest account without an email is asked to confirm. Cancelling keeps the current
        // session and never calls the listener.
        if (SdkManager.getInstance().isGuestWithoutEmail()) {
            DialogLauncher.showConfirm(view.getActivityContext(), 0, Res.string.nd_change_login_account_content,
                    Res.string.nd_alert_default_cancel_tip, Res.string.nd_alert_default_confirm_tip, new AlertListener() {
                        @Override
                        public void onConfirm() {
                            startThirdPartyLogin(view, info, listener);

                            AnalyticsHelper.customEvent(view.getActivityContext(),
                                    "ndsdk_guest_login_confirm",
                                    "切换游客账号时--点击二次确认登录按钮",
                                    "{}", "游客登录");
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

            // This event is recorded when the confirmation appears, before the user makes any
            // choice.
            AnalyticsHelper.customEvent(view.getActivityContext(),
                    "ndsdk_guest_login_show",
                    "切换游客账号时--弹出二次确认框",
                    "{}", "游客登录");
        } else {
            startThirdPartyLogin(view, info, listener);
        }
    }

    /**
     * start third party login
     */
    public void startThirdPartyLogin(final BaseView view, final ThirdLoginInfo info,
                                     final NdCallbackListener<NdUserInfo> listener) {
        // The authorization result goes to ThirdLoginRetryListener, which schedules the server
        // login 500 ms later.
        authorizeThirdParty(view, false, info, new ThirdLoginRetryListener(this, view, listener, info));
        // The event text depends on whether a user is already logged in, marking a first login
        // versus an account switch. The source is the platform name in lower case, so a platform
        // named "Mail" gives {"source":"mail"}.
        if (SdkManager.getInstance().getUserInfo() == null) {
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_thirdlogin_click",
                    "点击第三方登录按钮",
                    "{\"source\":\"" + info.getPlatform().getName().toLowerCase() + "\"}", "第三方登录");
        } else {
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_thirdlogin_click",
                    "切换账号点击第三方登录按钮",
                    "{\"source\":\"" + info.getPlatform().getName().toLowerCase() + "\"}", "第三方登录");
        }
    }
}
