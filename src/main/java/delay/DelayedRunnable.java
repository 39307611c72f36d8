/*
 * Sets NfcReadActivity's static STATE, when run, to the value fixed at construction. The delay is
 * whatever the poster uses.
 */
package delay;

import com.idv.identity.nfc.ui.NfcReadActivity;

/**
 * Moves the NFC reader to the given state once its delay has passed.
 */
public final class DelayedRunnable implements Runnable {
    public final int state;

    public DelayedRunnable(int state) {
        this.state = state;
    }

    @Override
    public void run() {
        NfcReadActivity.STATE = state;
    }
}
