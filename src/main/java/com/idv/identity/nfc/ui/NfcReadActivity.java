/*
 * Opens reader mode as soon as the page is created and sends one SELECT command to a tag found
 * there; the command's status word picks the next step. onCreate sets up the handler, the adapter
 * and the timeout before listen() arms reader mode and the 20 second timeout. onTagDiscovered
 * cancels that timeout, does its chip work off the main thread and hands the outcome to the main
 * thread. There 0x9000 leads on and any other word goes to the failure wrapper. onDestroy undoes
 * what listen() set up.
 */
package com.idv.identity.nfc.ui;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.identity.util.TaggedHolder;
import app.media.reader.DelegatingWrapper;
import app.tasks.R;

import com.idv.identity.face.IdentityFaceApi;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import nfc.NfcDialog;
import nfc.NfcTimeoutHandler;
import session.PageRouter;
import state.AppState;

/**
 * Waits in reader mode for the passport chip and selects its application. A wait that runs out
 * fails the read callback (TaggedHolder kind 16); a chip that answers with an error goes to
 * DelegatingWrapper.onNfcReadFailed.
 */
public class NfcReadActivity extends Activity implements NfcAdapter.ReaderCallback {
    // 1 listening, 2 resting after a failed read
    public static int STATE;
    /**
     * Milliseconds, so 20 seconds; each call to listen() posts the timeout again with this delay.
     */
    static final long WAIT_TIMEOUT = 20000L;
    // SELECT of the travel document application (ICAO 9303)
    static final byte[] SELECT_EMRTD = {0x00, (byte) 0xA4, 0x04, 0x0C, 0x07, (byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    public Handler handler;
    public NfcAdapter nfcAdapter;
    public boolean readerModeEnabled;
    public long startTime;
    public long listenStartTime;
    public int attempts;
    public NfcDialog dialog;
    public NfcStatusView statusView;
    public TaggedHolder callback;
    NfcTimeoutHandler timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_nfc_read);
        statusView = (NfcStatusView) findViewById(R.id.identity_nfc_status);
        handler = new Handler(Looper.getMainLooper());
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        PageRouter.instance.context = getApplicationContext();
        listenStartTime = System.currentTimeMillis();
        timeout = new NfcTimeoutHandler(this);
        // Built around the same NfcTimeoutHandler that listen() posts and onTagDiscovered cancels.
        callback = new TaggedHolder(timeout, 16);
        listen();
    }

    public void listen() {
        startTime = System.currentTimeMillis();
        if (nfcAdapter != null) {
            // FLAG_READER_SKIP_NDEF_CHECK keeps the platform from probing the tag for NDEF before
            // handing it over. Without an adapter, reader mode stays off and readerModeEnabled
            // stays false, yet the status and the timeout still start.
            nfcAdapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
            readerModeEnabled = true;
        }
        STATE = 1;
        statusView.setStatus(1);
        handler.postDelayed(timeout, WAIT_TIMEOUT);
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // The callback arrives off the main thread, so the timeout is withdrawn first and the view
        // is updated through runOnUiThread.
        handler.removeCallbacks(timeout);
        runOnUiThread(() -> statusView.setStatus(2));
        callback.onProgress(0);
        long readStart = System.currentTimeMillis();
        int sw;
        String msg;
        // try-with-resources closes the IsoDep connection on every path; any failure, including a
        // response shorter than two bytes, ends in the catch with sw -1.
        try (IsoDep isoDep = IsoDep.get(tag)) {
            isoDep.connect();
            byte[] response = isoDep.transceive(SELECT_EMRTD);
            // The status word is the last two bytes, and masking undoes Java's signed bytes: a
            // reply ending 0x90 0x00 gives (0x90 << 8) | 0x00 = 0x9000. An unmasked 0x90 would be
            // -112, and the shift would go negative.
            sw = (response[response.length - 2] & 0xff) << 8 | (response[response.length - 1] & 0xff);
            msg = "select";
        } catch (Exception e) {
            sw = -1;
            msg = e.toString();
        }
        // Copies into effectively final locals, since sw and msg are assigned in both branches and
        // the lambda can't capture them.
        int code = sw;
        String text = msg;
        runOnUiThread(() -> {
            if (code != 0x9000) {
                new DelegatingWrapper(this, readStart, 9).onNfcReadFailed(code, text);
                return;
            }
            // The logged cost runs from readStart, taken just before connecting.
            RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NFCSDKSuccessCalled", "nfc_read_cost", String.valueOf(System.currentTimeMillis() - readStart));
            // eKYC takes the face next; the other flows end with the final upload
            if ("eKYC".equals(AppState.INSTANCE.productCode)) {
                IdentityFaceApi.start(this, true);
            } else {
                startActivity(new Intent(this, FinalVerifyActivity.class));
            }
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a timeout still pending so it can't run after the page is gone. Reader mode is
        // disabled only if listen() enabled it, which also means nfcAdapter isn't null here.
        handler.removeCallbacksAndMessages(null);
        if (readerModeEnabled) {
            nfcAdapter.disableReaderMode(this);
        }
        super.onDestroy();
    }
}
