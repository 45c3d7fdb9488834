package com.nd.overseas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.ThreadUtils;

/**
 * Short toasts of the SDK in its own layout (nd_toast_layout), shown on the UI thread. Before the
 * SDK's resources are bound the platform's plain toast is used.
 */
public class NdToast {

    public static void showToast(final Context context, final String message) {
        // A null context or an empty message shows nothing. This also covers the resId form.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // A toast needs a thread with a Looper, so callers on worker threads are posted to the
        // main thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Using the application context keeps an Activity that finishes first from being
                // held by the toast.
                Context appContext = context.getApplicationContext();
                // A zero id means the SDK's layout is not bound yet.
                if (Res.layout.nd_toast_layout == 0) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                View view = LayoutInflater.from(appContext).inflate(Res.layout.nd_toast_layout, null);
                ((TextView) view.findViewById(Res.id.nd_tv_toast_message)).setText(message);
                // setView replaces the plain text view of the toast with the SDK's layout.
                Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        });
    }

    public static void showToast(Context context, int resId) {
        // A zero resId is no resource. It is skipped because getString would throw for it.
        if (context != null && resId != 0) {
            showToast(context, context.getString(resId));
        }
    }

    /**
     * After a failed request: the server's message held by the listener, else the given text.
     */
    public static void httpToast(Context context, NdCallbackListener<?> listener, int resId) {
        if (listener != null && !TextUtils.isEmpty(listener.getResult())) {
            showToast(context, listener.getResult());
        } else {
            showToast(context, resId);
        }
    }
}
