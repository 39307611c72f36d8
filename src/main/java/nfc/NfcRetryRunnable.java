/*
 * Restarts listening for the chip if the reader page is still open and under NfcConfig.retryLimit.
 * It counts the attempt and closes any open dialog before listening.
 */
package nfc;

import com.idv.identity.nfc.ui.NfcReadActivity;

import sdk.NfcConfig;

/**
 * Kind 1: listens for the chip again while attempts are left.
 */
public final class NfcRetryRunnable implements Runnable {
    public final NfcReadActivity activity;

    public NfcRetryRunnable(NfcReadActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Once attempts reaches retryLimit (3 by default), the runnable does nothing.
        if (activity.isFinishing() || activity.attempts >= NfcConfig.retryLimit) {
            return;
        }
        activity.attempts++;
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.listen();
    }
}
