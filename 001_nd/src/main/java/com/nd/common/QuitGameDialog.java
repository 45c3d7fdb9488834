/*
 * Shows one exit confirmation dialog over the main activity: the confirm button exits the game,
 * while cancel or the back key dismiss the dialog. mDialog doubles as the "already showing" flag,
 * so show() does nothing until a button or back press has cleared it. The single instance comes
 * from getInstance(), which binds it to whichever MainActivity is current when it is first
 * created.
 */
package com.nd.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nd.mycs.MainActivity;

/**
 * @Description: 关闭游戏
 */
public class QuitGameDialog {
    /**
     * Kept for the lifetime of the instance; every dialog is built on this activity and exitGame()
     * is called on it.
     */
    private MainActivity mainActivity=null;
    /**
     * Non-null while a dialog is open; show() returns early in that case, and the cancel button
     * and back key reset it to null so the next show() builds a fresh dialog.
     */
    private AlertDialog mDialog=null;
    private static QuitGameDialog instance=null;

    public QuitGameDialog(MainActivity activity)
    {
        this.mainActivity=activity;
        this.mDialog=null;
    }

    public void show()
    {
        // Stops a second call from stacking another dialog while one is already open.
        if(this.mDialog !=null)
        {
            return;
        }

        String tipMsg=ResUtil.getResString("quit_desc");
        String okMsg=ResUtil.getResString("confirm");
        String cancelMsg=ResUtil.getResString("cancel");
        mDialog=new AlertDialog.Builder(mainActivity)
                .setMessage(tipMsg)
                .setNegativeButton(okMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainActivity.exitGame();
                    }
                }).setPositiveButton(cancelMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The AlertDialog button closes the dialog on its own; this line only
                        // clears the reference so show() works again.
                        mDialog=null;
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key-down half of the back press is handled, so one press does
                        // not dismiss the dialog twice.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog=null;
                            }
                        }
                        // Returning false leaves the event unconsumed, so the dialog's default key
                        // handling still runs; with setCancelable(false) that handling does not
                        // close it, which is why this listener dismisses it itself.
                        return false;
                    }
                })
                .setCancelable(false)
                .show();

        // 设置窗口占屏宽
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        final Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point displaySize = new Point();
        display.getSize(displaySize);
        final float density = 1.4f;
        // The dialog is sized from the screen width divided by 1.4, e.g. a 1080 px wide display
        // gives round(771.43) = 771 px.
        lp.width = Math.round(displaySize.x / density);
        dialogWindow.setAttributes(lp);
    }

    public static QuitGameDialog getInstance() {
        // The double null check means the lock is taken only until the first instance exists;
        // later calls return the cached one.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new QuitGameDialog(MainActivity.getMainActivity());
                }
            }
        }
        return instance;
    }
}
