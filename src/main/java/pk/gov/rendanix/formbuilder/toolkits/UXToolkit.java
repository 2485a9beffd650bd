/*
 * Wraps toasts and dialogs for one Activity. Every alert and confirm overload funnels into its
 * full-argument version, which builds a non-cancelable AlertDialog from HTML-parsed text;
 * resource-id overloads resolve the string first. The class tracks one progress dialog at a time:
 * showing a new one dismisses the previous one, and dismissProgressDialogue clears the field
 * whether or not that dialog was still showing.
 */
package pk.gov.rendanix.formbuilder.toolkits;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.Html;
import android.widget.Toast;

import pk.gov.rendanix.utils.UXEvent;

/**
 * Toasts, alerts, confirmations and the progress dialogue of one activity. Messages may hold
 * simple HTML.
 */
public class UXToolkit {
    private final Activity mActivity;
    private ProgressDialog mProgressDialogue;

    public UXToolkit(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Uses Toast.LENGTH_SHORT, while toast below uses LENGTH_LONG; otherwise the two are the same.
     */
    public void showToast(String message) {
        Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(this.mActivity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each call returns a fresh builder tied to the activity.
     */
    public AlertDialog.Builder getDialogBuilder() {
        return new AlertDialog.Builder(this.mActivity);
    }

    public void alert(int messageResId) {
        alert(this.mActivity.getString(messageResId));
    }

    public void alert(String message) {
        alert(null, message, null);
    }

    public void alert(String title, String message) {
        alert(title, message, null);
    }

    public void alert(String message, UXEvent.AlertDialogue onOk) {
        alert(null, message, onOk);
    }

    public void alert(String title, String message, UXEvent.AlertDialogue onOk) {
        // Non-cancelable, so only the OK button closes the dialog.
        getDialogBuilder().setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // onOk is optional; without it, OK only closes the dialog.
                    if (onOk != null)
                        onOk.onOK(dialog, which);
                })
                .show();
    }

    public void confirm(int messageResId, UXEvent.ConfirmDialogue listener) {
        confirm(null, this.mActivity.getString(messageResId), listener);
    }

    public void confirm(String message, UXEvent.ConfirmDialogue listener) {
        confirm(null, message, listener);
    }

    public void confirm(String title, String message, UXEvent.ConfirmDialogue listener) {
        // Supplies the platform's own OK and Cancel labels.
        confirm(title, message, this.mActivity.getString(android.R.string.ok),
                this.mActivity.getString(android.R.string.cancel), listener);
    }

    public void confirm(String title, String message, String positiveLabel, String negativeLabel, UXEvent.ConfirmDialogue listener) {
        // The listener must not be null, because the method references are bound when the dialog
        // is built.
        getDialogBuilder().setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(positiveLabel, listener::onOK)
                .setNegativeButton(negativeLabel, listener::onCancel)
                .show();
    }

    public void showProgressDialogue(int messageResId) {
        showProgressDialogue(this.mActivity.getString(messageResId));
    }

    public void showProgressDialogue(String message) {
        showProgressDialogue(message, false);
    }

    public void showProgressDialogue(String message, boolean cancelable) {
        // Closes any open progress dialog first, so at most one is tracked.
        dismissProgressDialogue();
        // Indeterminate and untitled; the cancelable flag decides whether Back closes it.
        this.mProgressDialogue = ProgressDialog.show(this.mActivity, null, message, true, cancelable);
    }

    public void dismissProgressDialogue() {
        if (this.mProgressDialogue != null && this.mProgressDialogue.isShowing())
            this.mProgressDialogue.dismiss();
        // Cleared even when already hidden, so a later dismiss does nothing.
        this.mProgressDialogue = null;
    }
}
