/*
 * When run, reports a failed read to the reader page's callback. Whoever posts it decides how long
 * the wait is.
 */
package nfc;

import com.idv.identity.nfc.ui.NfcReadActivity;

/**
 * The wait for a chip: when it runs out, the read callback fails.
 */
public final class NfcTimeoutHandler implements Runnable {
    public final NfcReadActivity activity;

    public NfcTimeoutHandler(NfcReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.callback.onFailure();
    }
}
