package com.nd.overseas.ui.widget.listener;

/**
 * Receives the single button of an AlertDialog and decides whether the alert may be closed
 * without it (back key or close icon). Implementers answer either isCancelable() or onCancel().
 */
public interface AlertCancelListener {

    /**
     * The button was pressed; the alert has already closed itself.
     */
    void onConfirm();

    /**
     * Whether the alert may be closed without pressing its button.
     */
    default boolean isCancelable() {
        return true;
    }

    /**
     * Called when the user tries to close the alert without its button. Returning true closes it,
     * false keeps it open.
     */
    default boolean onCancel() {
        // By default the answer is isCancelable(), so overriding either method controls closing.
        // An override of onCancel ignores isCancelable unless it calls it.
        return isCancelable();
    }
}
