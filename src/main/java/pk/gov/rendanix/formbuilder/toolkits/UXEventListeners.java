/*
 * Callback interfaces for dialogs: an alert reports OK, and a confirm dialog adds a cancel
 * callback.
 */
package pk.gov.rendanix.formbuilder.toolkits;

public abstract class UXEventListeners {
    public interface AlertDialogueEventListener {
        void onOK();
    }

    public interface ConfirmDialogueEventsListener extends AlertDialogueEventListener {
        void onCancel();
    }
}
