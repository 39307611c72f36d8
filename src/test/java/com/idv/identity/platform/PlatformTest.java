package com.idv.identity.platform;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import app.media.reader.DelegatingWrapper;
import app.tasks.R;

import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.model.NfcConfigRes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import state.AppState;
import storage.ObjectStoreServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AppState s = AppState.INSTANCE;

    @Before
    public void reset() {
        s.productCode = s.docType = s.switchType = s.resultCode = null;
        s.nfcConfig = null;
        s.ossConfig = null;
        RecordService.getInstance().events.clear();
    }

    @Test
    public void loadingRoutesByProduct() {
        String[][] cases = {{"FACE_LIVENESS", "0", "", "ToygerActivity"}, {"ID_OCR", "0", "", "CardScanActivity"},
                {"ID_OCR", "1", "", "CardGuideActivity"}, {"ID_NFC", "0", "", "NfcReadActivity"}, {"ID_NFC", "1", "", "CardGuideActivity"},
                {"ID_NFC", "0", "-", "CODE_NFC_UNSUPPORTED"}, {"eKYC", "1", "", "CardGuideActivity"}, {"eKYC", "0", "01000000", "NfcReadActivity"},
                {"eKYC", "0", "-01000000", "CardScanActivity"}, {"eKYC", "0", "00000001", "CardScanActivity"},
                {"eKYC_PRO", "0", "", "CardScanProActivity"}, {"eKYC_PRO", "1", "", "CardGuideActivity"},
                {null, "0", "", "CODE_PARAM_EXCEPTION"}, {"X", "0", "", "CODE_CLIENT_MODULE_NOT_EXIST"}};
        for (String[] c : cases) {
            reset();
            s.nfcConfig = new NfcConfigRes();
            shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", !c[2].startsWith("-"));
            SystemLoadingActivity a = Robolectric.buildActivity(SystemLoadingActivity.class, new Intent()
                    .putExtra("productCode", c[0]).putExtra("switchType", c[1]).putExtra("docType", c[2].replace("-", ""))).create().get();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(c[3], next == null ? s.resultCode : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void initErrorExitsThrough1001() {
        SystemLoadingActivity a = Robolectric.buildActivity(SystemLoadingActivity.class, new Intent().putExtra("productCode", "ID_OCR")).create().get();
        new DelegatingWrapper(a, System.currentTimeMillis(), 0).onInitServerError("CODE_INIT", "down");
        ShadowLooper.idleMainLooper();
        assertEquals("CODE_INIT", s.resultCode);
        assertTrue(recorded("START_INIT_REQUEST") && recorded("LOADING_EXIT"));
        a.handler.obtainMessage(1001, "").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("CODE_SYSTEM_EXC", s.resultCode);
    }

    @Test
    public void finalVerifyMessagesAndOverlay() {
        s.productCode = "FACE_LIVENESS";
        FinalVerifyActivity a = Robolectric.buildActivity(FinalVerifyActivity.class).setup().get();
        assertEquals(0, a.findViewById(R.id.identity_loading_frame).getVisibility());
        assertTrue(recorded("finalStartVerify") && !a.isFinishing());
        IdentityAlertOverlay o = send(a, 1004);
        assertEquals(0, o.getVisibility());
        assertEquals(a.getString(2131689613) + a.getString(2131689656) + a.getString(2131689658), "" + o.title.getText() + o.message.getText() + o.confirm.getText());
        assertEquals(0, o.cancel.getVisibility());
        o.cancel.performClick();
        assertEquals("CODE_USER_BACK", s.resultCode);
        assertTrue(a.isFinishing());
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
        Robolectric.buildActivity(FinalVerifyActivity.class).setup();
        assertEquals("CODE_PARAM_EXCEPTION", s.resultCode);
        s.productCode = "ID_NFC";
        Robolectric.buildActivity(FinalVerifyActivity.class).setup();
        assertEquals("CODE_VERIFY_SUCCESS", s.resultCode);
        ObjectStoreServer store = new ObjectStoreServer();
        s.ossConfig = new OSSConfig();
        s.ossConfig.OssEndPoint = store.endPoint;
        s.ossConfig.BucketName = "b";
        s.ossConfig.FileNamePrefix = "p/";
        s.productCode = "FACE_VERIFY";
        s.faceImage = s.farFaceImage = s.nearFaceImage = s.backupFaceImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        s.faceImageKey = s.farFaceImageKey = s.nearFaceImageKey = s.backupFaceImageKey = null;
        s.captureMode = 1;
        s.verifyVideoPath = Files.write(Files.createTempFile("v", ".zip"), new byte[]{1}).toString();
        Path p = Files.createTempFile("p", ".mp4");
        Files.delete(p);
        s.photinusVideoPath = p.toString();
        s.resultCode = null;
        FinalVerifyActivity a = Robolectric.buildActivity(FinalVerifyActivity.class).setup().get();
        IdentityAlertOverlay o = a.findViewById(R.id.identity_alert_overlay);
        settle(() -> o.getVisibility() == 0);
        assertTrue(o.getVisibility() == 0 && s.resultCode == null && s.backupFaceImageKey == null);
        assertEquals(4, store.objects.size());
        assertTrue(s.faceImageKey.startsWith("p/face_") && s.faceImageKey.endsWith(".jpeg"));
        assertTrue(store.objects.containsKey("/b/" + s.nearFaceImageKey) && store.objects.containsKey("/b/" + s.verifyVideoKey));
        assertTrue(s.verifyVideoKey.endsWith(".zip") && s.photinusVideoKey.endsWith(".mp4"));
        Files.write(p, new byte[]{2});
        s.captureMode = 2;
        o.confirm.performClick();
        settle(() -> s.resultCode != null);
        store.stop();
        assertEquals("CODE_VERIFY_SUCCESS", s.resultCode);
        assertTrue(store.objects.size() == 7 && store.objects.containsKey("/b/" + s.backupFaceImageKey));
    }

    @Test
    public void cardGuideExits() {
        CardGuideActivity a = Robolectric.buildActivity(CardGuideActivity.class).setup().get();
        a.handler.obtainMessage(1001, "CODE_X").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("CODE_X", s.resultCode);
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(CardGuideActivity.class).setup().get();
        a.findViewById(R.id.identity_guide_close).performClick();
        assertEquals("CODE_USER_BACK", s.resultCode);
        assertTrue(recorded("userBack") && a.isFinishing());
    }

    void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    IdentityAlertOverlay send(FinalVerifyActivity a, int what) {
        a.handler.sendEmptyMessage(what);
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.identity_alert_overlay);
    }

    boolean recorded(String event) {
        return RecordService.getInstance().events.stream().anyMatch(r -> r[0].equals(event));
    }
}
