/*
 * Shows native toasts and two-button alert dialogs for the game's JavaScript under the module name
 * prompt. The dialog reports the user's choice back through JS callbacks.
 */
package com.nd.mycs.jsb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBMap;

// 提示相关的JsModule
public class PromptModule extends JsModule {

    @Override
    public String getModuleName() {
        return "prompt";
    }

    /**
     * 弹出toast
     */
    @JSBridgeMethod
    public void toast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出对话框
     */
    @JSBridgeMethod
    public void alertDialog(String title, String content, final JBCallback sure, final JBCallback cancel) {
        // The button labelled Sure calls sure and the one labelled Cancel calls cancel, each with
        // a map whose msg names the choice. Closing the dialog without a button, for example with
        // Back, calls neither callback.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WritableJBMap jsonData = new WritableJBMap.Create();
                        jsonData.putString("msg", "sure from native");
                        sure.apply(jsonData);
                    }
                })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WritableJBMap jsonData = new WritableJBMap.Create();
                        jsonData.putString("msg", "cancel from native");
                        cancel.apply(jsonData);
                    }
                })
                .create().show();
    }
}
