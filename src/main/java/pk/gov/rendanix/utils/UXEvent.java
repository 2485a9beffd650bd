/*
 * Dialog button callbacks: alerts handle only OK, and confirmations extend them with a cancel
 * handler.
 */
package pk.gov.rendanix.utils;

import android.content.DialogInterface;

public abstract class UXEvent {
    public interface AlertDialogue {
        void onOK(DialogInterface dialogInterface, int which);
    }

    public interface ConfirmDialogue extends AlertDialogue {
        void onCancel(DialogInterface dialogInterface, int which);

    }
}
