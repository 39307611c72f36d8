/*
 * Two-button answer of a dialog: a confirmation or a cancellation.
 */
package dialogs;

public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
