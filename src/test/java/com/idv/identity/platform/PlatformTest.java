/*
 * Tests the platform screens against one shared IdentityServer and ObjectStoreServer.
 * SystemLoadingActivity is launched with the product, switch and doc type extras, and its init
 * request decides the next screen or a result code. FinalVerifyActivity's handler messages, its
 * uploads to the object store and the final verify result are also covered, as is
 * CardGuideActivity's exit. reset() clears the AppState.INSTANCE fields these screens read and
 * write, and points SdkConfig at the server before each test and each routing case.
 */
package com.idv.identity.platform;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import app.tasks.R;
import app.tasks.StartFlowTest;

import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.log.RecordService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.IdentityServer;
import state.AppState;
import state.SdkConfig;
import storage.ObjectStoreServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppState s = AppState.INSTANCE;
    /**
     * Static so that one server pair, created at the first reset, serves every test in the class.
     */
    static ObjectStoreServer store;
    static IdentityServer server;

    @Before
    public void reset() throws Exception {
        // The chained assignment sets all four fields to null.
        s.productCode = s.docType = s.switchType = s.resultCode = null;
        s.nfcConfig = null;
        s.ossConfig = null;
        RecordService.getInstance().events.clear();
        if (server == null) {
            server = new IdentityServer(store = new ObjectStoreServer());
        }
        SdkConfig.serverUrl = server.url;
    }

    SystemLoadingActivity launch(String flow, String switchType, String docType) throws Exception {
        // Only create() runs; the loading screen's work happens there, and waitFor gives up after
        // 5 s without failing.
        SystemLoadingActivity a = Robolectric.buildActivity(SystemLoadingActivity.class, new Intent()
                .putExtra("productCode", flow).putExtra("switchType", switchType).putExtra("docType", docType)).create().get();
        StartFlowTest.waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void initConfiguresAndRoutesByProduct() throws Exception {
        // Each case is {product, switchType, docType, expected}; a leading "-" on docType turns
        // the device's NFC off and is stripped before launch. Expected is the next screen's simple
        // class name, or the result code when no screen starts. For example, ID_NFC with
        // "-01000000" gives CODE_NFC_UNSUPPORTED, while eKYC with the same doc type still goes to
        // CardScanActivity.
        String[][] cases = {{"FACE_LIVENESS", "0", "", "ToygerActivity"}, {"ID_OCR", "0", "00000001", "CardScanActivity"},
                {"ID_OCR", "1", "00000001", "CardGuideActivity"}, {"ID_NFC", "0", "01000000", "CardScanActivity"}, {"ID_NFC", "1", "01000000", "CardGuideActivity"},
                {"ID_NFC", "0", "-01000000", "CODE_NFC_UNSUPPORTED"}, {"eKYC", "1", "00000001", "CardGuideActivity"},
                {"eKYC", "0", "-01000000", "CardScanActivity"}, {"eKYC_PRO", "0", "00000008", "CardScanProActivity"},
                {null, "0", "", "CODE_PARAM_EXCEPTION"}, {"X", "0", "", "CODE_CLIENT_MODULE_NOT_EXIST"},
                {"ID_OCR", "0", "123", "CODE_DOC_TYPE_UNSUPPORTED"}, {"eKYC", "0", "01000000", "CardScanActivity"}};
        for (String[] c : cases) {
            // State is cleared for every case, since each launch writes AppState.
            reset();
            shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", !c[2].startsWith("-"));
            launch(c[0], c[1], c[2].replace("-", ""));
            Intent next = shadowOf(app).getNextStartedActivity();
            // The regex drops everything up to the last dot, so ".ocr.ui.CardScanActivity" becomes
            // "CardScanActivity".
            assertEquals(c[3], next == null ? s.resultCode : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // reset() does not clear ocrPages or proPageCount, so these checks see values left by the
        // cases, while ossConfig and nfcConfig come from the last successful init.
        assertEquals(List.of("OT_PHOTO_FRONT"), s.ocrPages);
        assertEquals(1, s.proPageCount);
        assertEquals(store.endPoint, s.ossConfig.OssEndPoint);
        assertEquals("1", s.nfcConfig.nfcMode);
    }

    @Test
    public void initRequestFailureExitsThrough1001() throws Exception {
        // The server is started and at once stopped, so its URL refuses the init request.
        IdentityServer down = new IdentityServer(store);
        down.stop();
        SdkConfig.serverUrl = down.url;
        launch("ID_OCR", "0", "00000001");
        assertEquals("CODE_SYSTEM_EXC", s.resultCode);
        assertTrue(recorded("START_INIT_REQUEST") && recorded("LOADING_EXIT"));
        // A failed init leaves ossConfig unset.
        assertNull(s.ossConfig);
    }

    @Test
    public void finalVerifyMessagesAndOverlay() {
        s.productCode = "FACE_LIVENESS";
        FinalVerifyActivity a = Robolectric.buildActivity(FinalVerifyActivity.class).setup().get();
        // Visibility 0 is VISIBLE: the loading frame shows and the verify has started without
        // finishing the screen.
        assertEquals(0, a.findViewById(R.id.identity_loading_frame).getVisibility());
        assertTrue(recorded("finalStartVerify") && !a.isFinishing());
        IdentityAlertOverlay o = send(a, 1004);
        assertEquals(0, o.getVisibility());
        // The title, message and confirm texts come from three string resources, and the cancel
        // button is shown too.
        assertEquals(a.getString(2131689613) + a.getString(2131689656) + a.getString(2131689658), "" + o.title.getText() + o.message.getText() + o.confirm.getText());
        assertEquals(0, o.cancel.getVisibility());
        o.cancel.performClick();
        assertEquals("CODE_USER_BACK", s.resultCode);
        assertTrue(a.isFinishing());
        // The screen is already finishing, yet later messages still set the result: 1003 success,
        // 1002 failure, 1001 the code it carries.
        send(a, 1003);
        assertEquals("CODE_VERIFY_SUCCESS", s.resultCode);
        send(a, 1002);
        assertEquals("CODE_VERIFY_FAIL", s.resultCode);
        a.handler.obtainMessage(1001, "CODE_X").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("CODE_X", s.resultCode);
    }

    @Test
    public void finalVerifyUploads() throws Exception {
        // With no product the screen sets CODE_PARAM_EXCEPTION during setup; ID_NFC sets success
        // the same way.
        Robolectric.buildActivity(FinalVerifyActivity.class).setup();
        assertEquals("CODE_PARAM_EXCEPTION", s.resultCode);
        s.productCode = "ID_NFC";
        Robolectric.buildActivity(FinalVerifyActivity.class).setup();
        assertEquals("CODE_VERIFY_SUCCESS", s.resultCode);
        // The store is emptied so the object counts below count only this verify's uploads.
        store.objects.clear();
        s.ossConfig = new OSSConfig();
        s.ossConfig.OssEndPoint = store.endPoint;
        s.ossConfig.BucketName = server.bucket;
        s.ossConfig.FileNamePrefix = "p/";
        s.productCode = "FACE_VERIFY";
        s.faceImage = s.farFaceImage = s.nearFaceImage = s.backupFaceImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Null keys mean each uploaded image gets a new key written back into AppState.
        s.faceImageKey = s.farFaceImageKey = s.nearFaceImageKey = s.backupFaceImageKey = null;
        s.captureMode = 1;
        s.verifyVideoPath = Files.write(Files.createTempFile("v", ".zip"), new byte[]{1}).toString();
        Path p = Files.createTempFile("p", ".mp4");
        // The mp4 path is made and then deleted, so in the first round that file does not exist.
        Files.delete(p);
        s.photinusVideoPath = p.toString();
        s.resultCode = null;
        FinalVerifyActivity a = Robolectric.buildActivity(FinalVerifyActivity.class).setup().get();
        IdentityAlertOverlay o = a.findViewById(R.id.identity_alert_overlay);
        StartFlowTest.waitFor(() -> o.getVisibility() == 0);
        // In capture mode 1 the screen stops at the alert with no result and does not upload the
        // backup face.
        assertTrue(o.getVisibility() == 0 && s.resultCode == null && s.backupFaceImageKey == null);
        assertEquals(4, store.objects.size());
        assertTrue(s.faceImageKey.startsWith("p/face_") && s.faceImageKey.endsWith(".jpeg"));
        // Stored objects are keyed by "/identity/" followed by the key written back to AppState.
        assertTrue(store.objects.containsKey("/identity/" + s.nearFaceImageKey) && store.objects.containsKey("/identity/" + s.verifyVideoKey));
        assertTrue(s.verifyVideoKey.endsWith(".zip") && s.photinusVideoKey.endsWith(".mp4"));
        Files.write(p, new byte[]{2});
        s.captureMode = 2;
        // With the mp4 written and capture mode 2, confirming uploads three more objects,
        // including the backup face, and the verify succeeds.
        o.confirm.performClick();
        StartFlowTest.waitFor(() -> s.resultCode != null);
        assertEquals("CODE_VERIFY_SUCCESS", s.resultCode);
        assertTrue(store.objects.size() == 7 && store.objects.containsKey("/identity/" + s.backupFaceImageKey));
        // the server passes only a face image that it has: failed, then refused for an unknown flow
        s.faceImage = null;
        s.faceImageKey = "none";
        assertEquals("CODE_VERIFY_FAIL", verify());
        s.productCode = "X";
        // An unknown product is refused with CODE_PRODUCT_UNSUPPORTED.
        assertEquals("CODE_PRODUCT_UNSUPPORTED", verify());
    }

    String verify() throws InterruptedException {
        // The result is cleared first so that waitFor waits for this verify's code, not an old
        // one.
        s.resultCode = null;
        Robolectric.buildActivity(FinalVerifyActivity.class).setup();
        StartFlowTest.waitFor(() -> s.resultCode != null);
        return s.resultCode;
    }

    @Test
    public void cardGuideExits() {
        CardGuideActivity a = Robolectric.buildActivity(CardGuideActivity.class).setup().get();
        // 1001 ends the guide with the code it carries; a second guide shows the close button
        // giving CODE_USER_BACK and recording userBack.
        a.handler.obtainMessage(1001, "CODE_X").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("CODE_X", s.resultCode);
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(CardGuideActivity.class).setup().get();
        a.findViewById(R.id.identity_guide_close).performClick();
        assertEquals("CODE_USER_BACK", s.resultCode);
        assertTrue(recorded("userBack") && a.isFinishing());
    }

    IdentityAlertOverlay send(FinalVerifyActivity a, int what) {
        // Idling after sending runs the handler, and the overlay is returned for the caller to
        // inspect.
        a.handler.sendEmptyMessage(what);
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.identity_alert_overlay);
    }

    boolean recorded(String event) {
        // Each recorded event is an array whose first element is the event's name.
        return RecordService.getInstance().events.stream().anyMatch(r -> r[0].equals(event));
    }
}
