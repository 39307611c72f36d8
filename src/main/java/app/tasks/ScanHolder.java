/*
 * Takes no kind and always builds the retry form, so OK rescans and cancel reports CODE_USER_BACK.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanActivity;

/**
 * Holds the scan page for the compress callback (TaskRunnable kind 2), and answers its network
 * alert like the other scan alerts.
 */
public final class ScanHolder extends ScanAlertAction {
    public ScanHolder(CardScanActivity activity) {
        super(activity, false);
    }
}
