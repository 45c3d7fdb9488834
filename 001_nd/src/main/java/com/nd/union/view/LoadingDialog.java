/*
 * Builds the union layer's loading dialog. The Builder collects two cancel flags, both true unless
 * turned off, and each create() call makes a new LoadingDialog with the nd_union_dialog_style
 * theme, sets the nd_union_dialog_loading layout and applies the flags. The builder keeps its
 * settings, so it can make several dialogs alike.
 */
package com.nd.union.view;

import android.app.Dialog;
import android.content.Context;

import com.nd.union.component.R;

/**
 * The union layer's loading spinner (layout nd_union_dialog_loading, style nd_union_dialog_style).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        /**
         * While true, the back key closes the dialog; cancelOutside does the same for a touch
         * outside it.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.nd_union_dialog_style);
            dialog.setContentView(R.layout.nd_union_dialog_loading);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
