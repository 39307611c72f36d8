package com.idv.identity.nfc.ui;

import android.app.Activity;

/**
 * Where the document details are entered by hand when the chip can't be read.
 */
public class NfcInfoInputActivity extends Activity {
}
