/*
 * Maps a numeric status to one of three strings and keeps the number in status.
 */
package com.idv.identity.nfc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.tasks.R;

/**
 * Shows the reader's status: 1 waiting for the chip, 2 reading, 3 failed.
 */
public class NfcStatusView extends TextView {
    public int status;

    public NfcStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        this.status = status;
        // Anything other than 1 or 2, such as 3 or 0, shows the failed text.
        setText(status == 1 ? R.string.identity_nfc_listening : status == 2 ? R.string.identity_nfc_reading : R.string.identity_nfc_read_failed);
    }
}
