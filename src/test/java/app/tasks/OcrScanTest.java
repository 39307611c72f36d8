/*
 * Drives the card-scan and OCR-result activities under Robolectric against local IdentityServer
 * and ObjectStoreServer instances. The servers are static, created by the first setUp and reused
 * by every later test; setUp then points SdkConfig at the server, resets the shared AppState
 * singleton, and starts a fresh CardScanActivity, because AppState and SdkConfig keep their values
 * from one test to the next. Tests post numeric messages to the activity's handler, advance the
 * main looper's fake clock with idle, answer the newest alert dialog with click, and read the
 * simple class name of the next started activity. capture and submit make real network round trips
 * and block through StartFlowTest.waitFor until the outcome appears.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.reader.DelegatingWrapper;

import com.idv.identity.ocr.ui.*;
import com.idv.identity.platform.api.IdentityOcrInfo;
import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.model.NfcConfigRes;
import com.idv.identity.platform.widget.wheelpiker.WheelDatePicker;
import com.idv.identity.service.ocr.IdentityDoc;

import callbacks.CaptureCallback;
import handlers.CaptureHandler;
import server.IdentityServer;
import state.AppState;
import state.SdkConfig;
import storage.ObjectStoreServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OcrScanTest {
    /**
     * Singleton read and written by every activity, so each test relies on setUp to clear the
     * fields it checks.
     */
    final AppState st = AppState.INSTANCE;
    ActivityController<? extends CardScanActivity> c;
    CardScanActivity a;
    static ObjectStoreServer store;
    static IdentityServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // store is assigned inside the same expression so the test keeps a handle on the
            // object store behind the server.
            server = new IdentityServer(store = new ObjectStoreServer());
        }
        SdkConfig.serverUrl = server.url;
        StartFlowTest.addCameras();
        st.productCode = "ID_OCR";
        st.docType = "00000001";
        st.ocrPages = List.of(1, 2);
        st.proPageCount = 1;
        st.nfcConfig = null;
        st.resultCode = st.primaryFileName = null;
        st.extraUploaded = false;
        SdkConfig.resultPagesEnabled = true;
        scan(CardScanActivity.class);
    }

    void scan(Class<? extends CardScanActivity> cls) {
        c = Robolectric.buildActivity(cls).setup();
        a = c.get();
    }

    static <T extends OcrActivity> T result(Class<T> cls) {
        // The 5000 ms maximum timeout is why idle(5000) below is enough to make a result page time
        // out.
        return Robolectric.buildActivity(cls, new Intent().putExtra("sdkMaxTimeout", 5000L)).setup().get();
    }

    static void idle(long ms) {
        // Runs every main-looper task due within the given amount of fake time.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    void send(int what) {
        a.scanHandler.sendEmptyMessage(what);
        // idle(0) runs the message right away so assertions see its effects.
        idle(0);
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    static IdentityOcrInfo info(String expiry) {
        IdentityOcrInfo info = new IdentityOcrInfo();
        info.ocrResult = new IdentityOcrInfo.Result();
        info.ocrResult.ocrResult = new IdentityOcrInfo.Fields();
        info.ocrResult.ocrResult.expiryDate = expiry;
        return info;
    }

    static String next(Activity x) {
        Intent next = shadowOf(x).getNextStartedActivity();
        // The greedy pattern strips everything up to the last dot, leaving the simple class name;
        // null means nothing was started.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    String route(String flow, String doc) {
        st.productCode = flow;
        st.docType = doc;
        scan(CardScanActivity.class);
        // Page index 1 with message 1005 makes the activity pick the next screen; a null document
        // type leaves it open with nothing started.
        a.pageIndex = 1;
        send(1005);
        assertEquals(doc != null, a.isFinishing());
        return next(a);
    }

    // finds a frame and waits for the end of its upload
    void capture(String endPoint) throws Exception {
        // The endpoint decides whether the upload succeeds; a stopped server's endpoint makes it
        // fail.
        st.ossConfig = new OSSConfig();
        st.ossConfig.OssEndPoint = endPoint;
        st.ossConfig.BucketName = server.bucket;
        var events = RecordService.getInstance().events;
        // Clearing first ensures the wait below sees only this capture's upload event.
        events.clear();
        StartFlowTest.playFrame(a);
        // Exactly one main-looper task runs, the one that shows the mask with the found frame.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(VISIBLE, shown(R.id.identity_scan_mask));
        // the engine's find is the whole frame
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.identity_scan_mask)).getDrawable()).getBitmap();
        assertEquals(a.scanView.camera.previewWidth, shown.getWidth());
        // Only the Pro activity installs a CaptureHandler as the camera callback while capturing.
        assertEquals(a instanceof CardScanProActivity, a.scanView.camera.callback instanceof CaptureHandler);
        // removeIf returns true only when it removed a matching event, so the wait ends once the
        // upload cost event is logged, and that event is consumed.
        StartFlowTest.waitFor(() -> events.removeIf(e -> e[0].equals("cardOssUploadCost")));
    }

    // a failed check request
    static void netError(OcrActivity o, int mode) {
        // Made visible first so the assertion can show the error report hides it.
        o.loadingView.setVisibility(VISIBLE);
        new DelegatingWrapper(o, 0, mode).reportOcrError("E", "m");
        idle(0);
        assertFalse(o.loadingView.isShown());
    }

    // submits the result page and waits for the server's answer
    static <T extends OcrActivity> T submit(Class<T> cls) throws InterruptedException {
        T o = result(cls);
        // While the request runs the loading view shows and the button is disabled; the wait ends
        // when loading hides.
        o.retryButton.performClick();
        assertTrue(o.loadingView.isShown() && !o.retryButton.isEnabled());
        StartFlowTest.waitFor(() -> !o.loadingView.isShown());
        return o;
    }

    static String text(Activity x, int id) {
        return ((TextView) x.findViewById(id)).getText().toString();
    }

    @Test
    public void scanAlertsTimeoutAndRelease() {
        page(CardScanActivity.class);
        page(CardScanProActivity.class);
    }

    void page(Class<? extends CardScanActivity> cls) {
        scan(cls);
        // Each of these messages opens an alert and lowers retryCount by one, from 3 down to 0.
        int[] whats = {1010, 1011, 1015, 1016};
        for (int i = 0; i < 4; i++) {
            a.scanView.camera.setCallback(null);
            a.setLoading(true);
            send(whats[i]);
            assertEquals(3 - i, a.retryCount);
            // Accepting the alert restores the engine as the camera callback and hides the loading
            // dialog.
            click(BUTTON_POSITIVE);
            assertSame(a.scanView.engine, a.scanView.camera.callback);
            assertFalse(a.loadingDialog.isShowing());
        }
        // 120000 ms of fake time passes the scan page's overall limit.
        idle(120000);
        assertEquals("CODE_OCR_SDK_MAX_TIME_OUT", st.resultCode);
        send(1007);
        assertEquals("CODE_SYSTEM_EXC", st.resultCode);
        send(1017);
        click(BUTTON_NEGATIVE);
        assertEquals("CODE_USER_BACK", st.resultCode);
        // At this point 1012 brings up the over-time alert rather than the success mask.
        send(1012);
        assertEquals(a.getString(R.string.identity_alert_scan_over_time_title), title());
        click(BUTTON_POSITIVE);
        assertEquals("CODE_OCR_SDK_MAX_TIME_OUT", st.resultCode);
        Object engine = a.scanView.engine;
        c.destroy();
        // After destroy, init hands back an engine other than the one the activity held.
        assertNotSame(engine, IdentityDoc.init(null));
    }

    @Test
    public void successThenNextPageThenRoute() {
        // The front reading lacks an expiry date, which the routing step below fills from the back
        // reading.
        st.frontOcrInfo = info(null);
        st.backOcrInfo = info("2030");
        a.retryCount = 0;
        send(1012);
        assertEquals(VISIBLE, shown(R.id.identity_scan_mask));
        assertEquals(INVISIBLE, shown(R.id.identity_scan_hint));
        assertEquals(INVISIBLE, shown(R.id.identity_scan_message));
        assertEquals(a.getString(R.string.identity_scan_success), text(a, R.id.identity_scan_label));
        // The next-page message is only queued after the 300 ms delay.
        assertFalse(a.scanHandler.hasMessages(1013));
        idle(300);
        // Moving to the next page resets retryCount to 3.
        assertEquals(3, a.retryCount);
        assertTrue(a.scanHandler.hasMessages(1013));
        send(1012);
        idle(300);
        assertEquals("MainlandIDCardResultActivity", next(a));
        // The front reading is routed on, carrying the back page's expiry date.
        assertSame(st.frontOcrInfo, st.ocrInfo);
        assertEquals("2030", st.ocrInfo.ocrResult.ocrResult.expiryDate);
    }

    @Test
    public void routeByFlowAndDocument() {
        shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        // With result pages off, both flows skip to OcrActivity regardless of document type.
        SdkConfig.resultPagesEnabled = false;
        assertEquals("OcrActivity", route("eKYC_PRO", "00000001"));
        assertEquals("OcrActivity", route("ID_OCR", "00000001"));
        SdkConfig.resultPagesEnabled = true;
        assertEquals("IDCardResultProActivity", route("eKYC_PRO", "00000001"));
        assertEquals("NfcReadActivity", route("ID_NFC", "01000000"));
        assertEquals("GlobalPassportIDCardResultActivity", route("eKYC", "01000000"));
        assertEquals("HKIDCardResultActivity", route("ID_OCR", "00000008"));
        assertEquals("HKGoThroughIDCardResultActivity", route("ID_OCR", "00000007"));
        assertEquals("MacaoIDCardResultActivity", route("ID_OCR", "000000011"));
        assertEquals("TaiwanIDCardResultActivity", route("ID_OCR", "000000012"));
        assertNull(route("ID_OCR", null));
        st.nfcConfig = new NfcConfigRes();
        // An NFC config switches the same eKYC document to the NFC reader.
        assertEquals("NfcReadActivity", route("eKYC", "01000000"));
    }

    @Test
    public void captureUploadAndRead() throws Exception {
        // Emptied first so the count of 2 below counts only this capture's uploads.
        store.objects.clear();
        st.frontOcrInfo = null;
        capture(store.endPoint);
        assertEquals(8, ((CaptureCallback) a.scanView.camera.callback).kind);
        assertTrue(a.scanDone.get() && st.extraUploaded && st.primaryFileName != null);
        assertEquals(2, store.objects.size());
        StartFlowTest.waitFor(() -> a.scanHandler.hasMessages(1005));
        // The server's reading for the front page comes back with an empty expiry date.
        assertEquals("", st.frontOcrInfo.ocrResult.ocrResult.expiryDate);
        assertEquals(a.getString(R.string.identity_scan_success), text(a, R.id.identity_scan_label));
        // An unknown file name makes the read fail, costing one retry and opening the failure
        // alert.
        st.primaryFileName = "none";
        send(1009);
        StartFlowTest.waitFor(() -> a.retryCount == 2);
        assertEquals(a.getString(R.string.identity_alert_ocr_failed_title), title());
        click(BUTTON_POSITIVE);
        ObjectStoreServer down = new ObjectStoreServer();
        down.stop();
        capture(down.endPoint);
        // With the store down the extra upload never completes and a network alert opens.
        assertFalse(st.extraUploaded);
        assertEquals(a.getString(R.string.identity_alert_network_title), title());
        click(BUTTON_POSITIVE);
        // Accepting the network alert clears both flags and puts the engine back, so scanning can
        // start again.
        assertFalse(a.scanDone.get() || a.capturing.get());
        assertSame(a.scanView.engine, a.scanView.camera.callback);
    }

    @Test
    public void proScanToResultPro() throws Exception {
        st.productCode = "eKYC_PRO";
        st.proPageCount = 2;
        scan(CardScanProActivity.class);
        capture(store.endPoint);
        StartFlowTest.waitFor(() -> a.scanHandler.hasMessages(1005));
        // Between pages the camera callback is null and scanDone set; after 300 ms the engine
        // takes over again.
        assertTrue(a.scanView.camera.callback == null && a.scanDone.get());
        idle(300);
        assertSame(a.scanView.engine, a.scanView.camera.callback);
        st.backOcrInfo = info("2030-01-31");
        send(1012);
        idle(300);
        long left = shadowOf(a).getNextStartedActivity().getLongExtra("sdkMaxTimeout", -1);
        // The extra carries what is left of the 120000 ms limit, so it lies above 100000 and at
        // most 120000.
        assertTrue(left > 100000 && left <= 120000 && a.isFinishing());
        // the PRO page checks the front page's reading with the back page's dates
        assertSame(st.frontOcrInfo, st.ocrInfo);
        OcrActivity o = submit(IDCardResultProActivity.class);
        // The result page rejects the reading for its place of issue and re-enables retry.
        assertTrue(text(o, R.id.identity_ocr_error_title).contains("Place of issue") && o.retryButton.isEnabled());
        st.ocrInfo.ocrResult.ocrResult.originOfIssue = "UTO";
        st.ocrInfo.ocrResult.ocrResult.issueDate = "2020-01-31";
        // With place and date of issue set, the page moves on to ToygerActivity.
        assertEquals("ToygerActivity", next(submit(IDCardResultProActivity.class)));
        scan(CardScanProActivity.class);
        ObjectStoreServer down = new ObjectStoreServer();
        down.stop();
        capture(down.endPoint);
        assertFalse(a.scanDone.get());
        assertEquals(a.getString(R.string.identity_alert_network_title), title());
    }

    @Test
    public void submitGetsTheServersVerdict() throws Exception {
        // An empty JSON object gives a reading with no dates, which the answer rejects on the
        // expiry date.
        st.ocrInfo = IdentityOcrInfo.read(new JSONObject());
        OcrActivity o = submit(OcrActivity.class);
        assertTrue(text(o, R.id.identity_ocr_error_title).startsWith("Date of expiry could") && o.retryButton.isEnabled());
        st.docType = "01000000";
        IdentityOcrInfo.Fields f = st.ocrInfo.ocrResult.ocrResult;
        f.expiryDate = "2030-01-31";
        f.originOfIssue = "UTO";
        // A day-first date is rejected with a message about the date of issue; the year-first form
        // passes.
        f.issueDate = "31.01.2020";
        o = submit(OcrActivity.class);
        assertTrue(text(o, R.id.identity_ocr_error_message).contains("Date of issue"));
        f.issueDate = "2020-01-31";
        assertEquals("FinalVerifyActivity", next(submit(OcrActivity.class)));
        st.productCode = "eKYC";
        o = submit(IDCardResultProActivity.class);
        assertEquals("ToygerActivity", next(o));
        assertTrue(o.isFinishing());
        st.docType = "123";
        // An unknown document type is reported by its code in the error title.
        assertEquals("CODE_DOC_TYPE_UNSUPPORTED", text(submit(OcrActivity.class), R.id.identity_ocr_error_title));
    }

    @Test
    public void resultAlertsAndTimeout() {
        OcrActivity o = result(OcrActivity.class);
        netError(o, 2);
        // A network error costs one retry; accepting the alert re-enables the retry button.
        assertEquals(2, o.retryCount);
        click(BUTTON_POSITIVE);
        assertTrue(o.retryButton.isEnabled());
        o.loadingView.setVisibility(VISIBLE);
        o.retryButton.setEnabled(false);
        o.handler.sendEmptyMessage(1003);
        idle(0);
        click(BUTTON_POSITIVE);
        assertTrue(!o.loadingView.isShown() && o.retryButton.isEnabled());
        // A 1001 message carries its result code as obj; it sets the result code and error title,
        // costs a retry, and leaves no 1000 queued.
        o.handler.obtainMessage(1001, "CODE_X").sendToTarget();
        idle(0);
        assertEquals(1, o.retryCount);
        assertEquals("CODE_X", st.resultCode);
        assertEquals("CODE_X", text(o, R.id.identity_ocr_error_title));
        assertFalse(o.handler.hasMessages(1000));
        netError(o, 2);
        click(BUTTON_NEGATIVE);
        assertEquals("CODE_USER_BACK", st.resultCode);
        o.handler.sendEmptyMessage(1000);
        idle(0);
        assertEquals(o.getString(R.string.identity_alert_result_over_time_title), title());
        o = result(OcrActivity.class);
        // Idling the 5000 ms passed as sdkMaxTimeout ends the page with the maximum-timeout code.
        idle(5000);
        assertEquals("CODE_OCR_SDK_MAX_TIME_OUT", st.resultCode);
        assertTrue(o.isFinishing());
    }

    @Test
    public void proResultAlertsAndBack() {
        IDCardResultProActivity p = result(IDCardResultProActivity.class);
        netError(p, 5);
        assertEquals(2, p.retryCount);
        // Back opens a confirmation; the negative button keeps the page and the positive one ends
        // it with the user-back code.
        p.onBackPressed();
        click(BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        p.onBackPressed();
        click(BUTTON_POSITIVE);
        assertEquals("CODE_USER_BACK", st.resultCode);
        // The retry count is zeroed before the timeout; accepting the over-time alert records the
        // maximum-timeout code.
        p.retryCount = 0;
        idle(5000);
        assertEquals(p.getString(R.string.identity_alert_result_over_time_title), title());
        click(BUTTON_POSITIVE);
        assertEquals("CODE_OCR_SDK_MAX_TIME_OUT", st.resultCode);
    }

    @Test
    public void passportNetworkAlert() throws Exception {
        GlobalPassportIDCardResultActivity g = result(GlobalPassportIDCardResultActivity.class);
        netError(g, 2);
        // Declining the network alert keeps the page open.
        click(BUTTON_NEGATIVE);
        assertFalse(g.isFinishing());
        netError(g, 2);
        // With no reading left, accepting the alert finishes the page and moves on to
        // FinalVerifyActivity.
        st.ocrInfo = null;
        click(BUTTON_POSITIVE);
        StartFlowTest.waitFor(g::isFinishing);
        assertEquals("FinalVerifyActivity", next(g));
    }

    @Test
    public void monthWheelClamp() {
        WheelDatePicker w = new WheelDatePicker(a, null);
        // The latest allowed date is 15 June 2020, and day 20 is picked.
        w.maxYear = 2020;
        w.maxMonth = 6;
        w.maxDay = 15;
        w.yearPicker.setSelectedYear(2020);
        w.dayPicker.setSelectedDay(20);
        var m = w.monthPicker;
        m.setValue(6);
        // setValue does not notify the listener, so it is called directly through the shadow.
        shadowOf(m).getOnValueChangeListener().onValueChange(m, 5, 6);
        // Month 6 of 2020 caps the day at 15.
        assertEquals(15, w.dayPicker.getCurrentDay());
        m.setValue(8);
        shadowOf(m).getOnValueChangeListener().onValueChange(m, 6, 8);
        // A month past the limit in the last allowed year moves the year back to 2019.
        assertEquals(2019, w.yearPicker.getCurrentYear());
    }
}
