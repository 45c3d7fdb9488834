package com.nd.overseas.ui.widget.listener;

/**
 * Receives the two buttons of a confirm dialog (ConfirmDialog, BindConfirmDialog). Both handlers
 * do nothing by default, so a caller overrides only the choice it acts on.
 */
public class AlertListener {

    /**
     * Subclass it anonymously and override only the handler needed; the other stays a no-op.
     */
    public AlertListener() {
    }

    /**
     * The confirm button was pressed; the dialog has already closed itself.
     */
    public void onConfirm() {
        // Nothing to do unless a subclass acts on the confirm choice.
    }

    /**
     * The cancel button was pressed; the dialog has already closed itself.
     */
    public void onCancel() {
        // Nothing to do unless a subclass acts on the cancel choice.
    }
}
