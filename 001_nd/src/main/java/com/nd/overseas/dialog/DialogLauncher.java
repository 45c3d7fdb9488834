/*
 * Turns string resource ids or plain strings into constructor arguments and asks DialogManager to
 * build or reuse a dialog of the matching class and show it. Confirm and alert dialogs go through
 * DialogManager.showDialog. The login and user-center screens go through showExclusiveDialog,
 * which can first hide whatever dialog is on top. For those screens the app info's lite flag picks
 * the lite or the full dialog class, and both take the same single listener argument. Each Class
 * array must match, in order, the dialog's public constructor parameters after the leading
 * Activity, or DialogManager builds nothing and shows nothing.
 */
package com.nd.overseas.dialog;

import android.app.Activity;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.ui.widget.listener.AlertCancelListener;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.lite.GuestLoginWithAccountLiteDialog;
import com.nd.overseas.mvp.view.lite.ThirdLoginLiteDialog;
import com.nd.overseas.mvp.view.lite.UserCenterLiteDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.widget.NdToast;

/**
 * Dialog启动器
 */

public class DialogLauncher {

    /**
     * 显示确认Dialog
     */
    public static void showConfirm(Activity context,
                                   int title,
                                   int message,
                                   int confirm,
                                   int cancel,
                                   AlertListener alertListener) {
        // An id of 0 stands for no text and becomes null. The message has no such check, so it
        // must be a real resource id, because getString(0) throws Resources.NotFoundException.
        String title_ = title == 0 ? null : context.getString(title);
        String message_ = context.getString(message);
        String confirm_ = confirm == 0 ? null : context.getString(confirm);
        String cancel_ = cancel == 0 ? null : context.getString(cancel);

        // Delegates so that both overloads reach ConfirmDialog with the same argument order:
        // title, message, confirm, cancel.
        showConfirm(context, title_, message_, confirm_, cancel_, alertListener);
    }

    /**
     * 显示确认Dialog
     */
    public static void showConfirm(Activity context,
                                   String title,
                                   String message,
                                   String confirm,
                                   String cancel,
                                   AlertListener alertListener) {

        // The four Strings and the listener go to a ConfirmDialog constructor taking (Activity,
        // String, String, String, String, AlertListener). If a ConfirmDialog for this Activity
        // already exists, it is reused and these values are not applied to it.
        DialogManager.showDialog(ConfirmDialog.class, context,
                new Class[]{String.class, String.class, String.class, String.class, AlertListener.class},
                new Object[]{title, message, confirm, cancel, alertListener});
    }

    /**
     * 显示提示Dialog
     */
    public static void showAlert(Activity context, int title, int message, int buttonText, AlertCancelListener listener) {

        // Same rule as showConfirm: a 0 id becomes null, and the message id is required.
        String title_ = title == 0 ? null : context.getString(title);
        String message_ = context.getString(message);
        String buttonText_ = buttonText == 0 ? null : context.getString(buttonText);

        DialogManager.showDialog(AlertDialog.class, context,
                new Class[]{String.class, String.class, String.class, AlertCancelListener.class},
                new Object[]{title_, message_, buttonText_, listener});
    }

    /**
     * 显示第三方登录界面
     */
    public static void showThirdLogin(Activity context, boolean isHide, NdCallbackListener<NdUserInfo> loginListener) {

        // The lite or full variant is chosen at runtime. isHide is passed through, so the dialog
        // on top is hidden before this one shows, unless that top dialog is a loading dialog.
        if (SdkManager.getInstance().getAppInfo().isLite()) {
            DialogManager.showExclusiveDialog(ThirdLoginLiteDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        } else {
            DialogManager.showExclusiveDialog(ThirdLoginDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        }
    }

    /**
     * 显示用户中心
     */
    public static void showUserCenter(Activity context, boolean isHide, NdCallbackListener<NdUserInfo> loginListener) {
        // Stops with a toast only when all three hold: the app disables the bind dialog for
        // non-guests, a user is logged in, and that user is not a guest. For example, a guest, or
        // no user at all, still opens the user center even with the flag off.
        if (!SdkManager.getInstance().getAppInfo().isShowNonGuestBindDialog()
                && SdkManager.getInstance().getUserInfo() != null
                && !SdkManager.getInstance().getUserInfo().isGuest()) {
            NdToast.showToast(context, Res.string.nd_can_no_bind);
            return;
        }

        if (SdkManager.getInstance().getAppInfo().isLite()) {
            DialogManager.showExclusiveDialog(UserCenterLiteDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        } else {
            DialogManager.showExclusiveDialog(UserCenterDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        }
    }

    /**
     * 显示游客登录界面
     */
    public static void showGuestLogin(Activity context, boolean isHide, NdCallbackListener<NdUserInfo> loginListener) {
        // Same lite/full split as showThirdLogin, here for the guest login tied to an account.
        if (SdkManager.getInstance().getAppInfo().isLite()) {
            DialogManager.showExclusiveDialog(GuestLoginWithAccountLiteDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        } else {
            DialogManager.showExclusiveDialog(GuestLoginWithAccountDialog.class, context, isHide,
                    new Class[]{NdCallbackListener.class},
                    new Object[]{loginListener});
        }
    }

}
