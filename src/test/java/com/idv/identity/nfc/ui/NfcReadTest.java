/*
 * Tests the passport reading screen from reader mode through timeouts, read failures and a
 * successful chip read. Before each test the retry limit is set to 3, the NFC config and recorded
 * events are cleared, and the device gets NFC, so every activity starts in reader mode with status
 * 1. Time passes by advancing the main looper clock. Failures are injected by calling
 * onNfcReadFailed directly, and success uses the chip tag answered by StartFlowTest.Chip.
 */
package com.idv.identity.nfc.ui;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import app.media.reader.DelegatingWrapper;
import app.tasks.R;
import app.tasks.StartFlowTest;

import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.platform.FinalVerifyActivity;

import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.model.NfcConfigRes;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import sdk.NfcConfig;
import state.AppState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NfcReadTest {
    final Application app = RuntimeEnvironment.getApplication();
    NfcReadActivity a;

    @Before
    public void start() {
        // retryLimit is static, so each test sets it again.
        NfcConfig.retryLimit = 3;
        AppState.INSTANCE.nfcConfig = null;
        RecordService.getInstance().events.clear();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        a = Robolectric.buildActivity(NfcReadActivity.class).setup().get();
        // Reader mode must be on both in the activity's flag and in the adapter shadow.
        assertTrue(a.readerModeEnabled && shadowOf(a.nfcAdapter).isInReaderMode());
        assertEquals(1, a.statusView.status);
    }

    @Test
    public void waitTimeoutShowsDialogAndRetries() {
        // 20 s with no tag records WaitTimeOut and opens the dialog.
        idle(20000);
        assertTrue(recorded("WaitTimeOut") && a.dialog.isShowing());
        assertEquals(a.getString(0x7f0f00ae), message());
        // 3 s later the dialog closes by itself and the first retry is counted.
        idle(3000);
        assertEquals(1, a.attempts);
        assertFalse(a.dialog.isShowing());
        // With attempts at the limit of 3, the next timeout shows a different message.
        a.attempts = 3;
        idle(20000);
        assertEquals(a.getString(0x7f0f00ad), message());
    }

    @Test
    public void readFailureToastsRetriesAndRoutes() {
        // A plain mock tag has no chip that answers, so the read fails: reader mode goes off,
        // status becomes 3, a toast appears and the failure is recorded.
        shadowOf(a.nfcAdapter).dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        assertFalse(shadowOf(a.nfcAdapter).isInReaderMode());
        assertEquals(3, a.statusView.status);
        assertEquals(a.getString(0x7f0f00a0), ShadowToast.getTextOfLatestToast());
        assertTrue(recorded("NFCSDKFailedCalled"));
        // After 3 s the screen retries and turns reader mode on again.
        idle(3000);
        assertEquals(1, a.attempts);
        assertTrue(shadowOf(a.nfcAdapter).isInReaderMode());
        // Status words map to texts, some with counts taken from their low bits: 0x6110 gives 16
        // remaining bytes, 0x6C05 length 5, 0x63C2 count 2, and an unlisted word gives "Unknown".
        int[] codes = {0x6A82, 0x9000, 0x6984, 0x6110, 0x6C05, 0x63C2, 0x1234};
        String[] texts = {"FILE NOT FOUND", "NO ERROR", a.getString(0x7f0f00a1), "BYTES REMAINING 16", "CORRECT LENGTH 5",
                "NON VOLATILE MEMORY CHANGED COUNT 2", "Unknown"};
        for (int i = 0; i < codes.length; i++) {
            read(codes[i]);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
        // With no NFC config no failure leads to another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppState.INSTANCE.nfcConfig = new NfcConfigRes();
        // In mode "1", 0x6984 stays on this screen while 0x6A82 opens NfcInfoInputActivity; in
        // mode "2", 0x6984 does start a screen.
        AppState.INSTANCE.nfcConfig.nfcMode = "1";
        read(0x6984);
        assertNull(shadowOf(app).getNextStartedActivity());
        read(0x6A82);
        assertEquals(NfcInfoInputActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AppState.INSTANCE.nfcConfig.nfcMode = "2";
        read(0x6984);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(shadows = StartFlowTest.Chip.class)
    public void chipReadGoesOnToFaceOrFinalVerify() {
        AppState.INSTANCE.productCode = "eKYC";
        shadowOf(a.nfcAdapter).dispatchTagDiscovered(StartFlowTest.chip());
        assertEquals(ToygerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        AppState.INSTANCE.productCode = "ID_NFC";
        shadowOf(a.nfcAdapter).dispatchTagDiscovered(StartFlowTest.chip());
        assertEquals(FinalVerifyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    void read(int code) {
        // This bypasses the tag and calls the failure callback directly with the given status word
        // and an empty message.
        new DelegatingWrapper(a, System.currentTimeMillis(), 9).onNfcReadFailed(code, "");
    }

    void idle(int ms) {
        // Advancing the looper clock by ms runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String message() {
        return ((TextView) a.dialog.findViewById(R.id.identity_nfc_dialog_message)).getText().toString();
    }

    boolean recorded(String event) {
        // Each recorded event is an array whose first element is the event's name.
        return RecordService.getInstance().events.stream().anyMatch(r -> r[0].equals(event));
    }
}
