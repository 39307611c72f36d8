/*
 * Takes one page at a time through capture, compression, upload and recognition, with the
 * main-looper handler as the hub. onCreate builds the handler, resets the page and arms the
 * two-minute timeout before the scan view starts its engine. showCapture hands a found frame to
 * compress, which writes files on the worker; onCompressed uploads them. handleCameraFailure then
 * either posts 1010 or calls requestOcr, whose answer comes back as a message. pageIndex picks
 * front or back and the matching file name in AppState, and kind picks the handler and callbacks
 * for the PRO subclass.
 */
package com.idv.identity.ocr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import app.identity.handler.UiMessageHandler;
import app.media.reader.DelegatingWrapper;
import app.tasks.OcrActivity;
import app.tasks.R;
import app.tasks.ScanHolder;

import com.idv.identity.base.algorithm.doc.Attr;
import com.idv.identity.ocr.IdentityScanView;
import com.idv.identity.platform.api.IdentityOcrInfo;
import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import engine.ScanRestartCallback;
import guide.Callback;
import oss.OssUploader;
import scan.OcrType;
import sdk.UploadUtils;
import state.AppState;
import state.SdkConfig;
import state.ServerClient;
import worker.WorkerHandlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scans the document page by page. A find is shown, compressed and uploaded; the recognition's
 * answer (1012 or an alert) then moves on to the next page or to the result page.
 */
public class CardScanActivity extends Activity {
    // the kind of the page's UiMessageHandler: 2 here, 3 on the PRO page
    public int kind = 2;
    /**
     * Always the same object as scanHandler; onCreate assigns both at once.
     */
    public Handler handler;
    public Handler scanHandler;
    public int retryCount = SdkConfig.maxRetryCount;
    public int pageIndex;
    /**
     * Set once a page's upload has succeeded, just before recognition is requested.
     */
    public final AtomicBoolean scanDone = new AtomicBoolean();
    public final AtomicBoolean capturing = new AtomicBoolean();
    public IdentityScanView scanView;
    /**
     * The same view as scanView, assigned together in onCreate.
     */
    public IdentityScanView cameraView;
    public OcrType ocrType;
    public String scanMode = "scan";
    public long startTime;
    public Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_card_scan);
        // kind is read here, after construction, so CardScanProActivity's constructor has already
        // changed it to 3.
        handler = scanHandler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, kind));
        startTime = System.currentTimeMillis();
        loadingDialog = new ProgressDialog(this);
        scanView = cameraView = (IdentityScanView) findViewById(R.id.identity_scan_view);
        resetScan();
        startTimeout();
        // Started last, so the handler and the page's views are ready for the first frame; the
        // callback gets kind - 1, which is 1 here and 2 on the PRO page.
        scanView.startScan(new ScanRestartCallback(this, kind - 1));
    }

    @Override
    protected void onDestroy() {
        // Pending messages, such as the 1013 timeout, are dropped first.
        scanHandler.removeCallbacksAndMessages(null);
        loadingDialog.dismiss();
        // The engine is released on the worker that runs it (TaskDispatcher 20).
        Semaphore semaphore = new Semaphore(0);
        WorkerHandlers.getHandler().post(new TaskDispatcher(semaphore, 20));
        try {
            // Waits at most two seconds on the main thread for the worker to release the
            // semaphore. A timeout is ignored, and an interrupt restores the thread's flag before
            // carrying on.
            semaphore.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onDestroy();
    }

    public void resetScan() {
        // Page 0 is the front; every later index is the back.
        ocrType = pageIndex == 0 ? OcrType.OT_PHOTO_FRONT : OcrType.OT_PHOTO_BACK;
        capturing.set(false);
        // Hides the mask that showCapture made visible, so a new page starts with the live
        // preview.
        findViewById(R.id.identity_scan_mask).setVisibility(View.INVISIBLE);
        findViewById(R.id.identity_scan_hint).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.identity_scan_label)).setText("");
        TextView message = (TextView) findViewById(R.id.identity_scan_message);
        message.setText(pageIndex == 0 ? R.string.identity_scan_front : R.string.identity_scan_back);
        message.setVisibility(View.VISIBLE);
    }

    public void startTimeout() {
        // Removing first keeps at most one 1013 pending, so each call restarts the full 120000 ms,
        // two minutes.
        scanHandler.removeMessages(1013);
        scanHandler.sendEmptyMessageDelayed(1013, 120000);
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingDialog.show();
        } else {
            // hide() keeps the dialog for reuse; onDestroy is where it is dismissed.
            loadingDialog.hide();
        }
    }

    public void setProcessing(boolean processing) {
        setControlsEnabled(!processing);
    }

    public void setControlsEnabled(boolean enabled) {
        scanView.setEnabled(enabled);
    }

    public void showAlert(String title, String message, String ok, String cancel, String code, Callback listener) {
        OcrActivity.alert(this, title, message, ok, cancel, code, listener);
    }

    public void openResultPage(Class<?> page) {
        startActivity(new Intent(this, page));
    }

    public void openDefaultResultPage() {
        openResultPage(OcrActivity.class);
    }

    public void finishWithStatus(String status) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrScanExit", "status", status);
        finish();
    }

    public void exitWithCode(String code) {
        AppState.INSTANCE.reportResult(code);
        finish();
    }

    public void handleCameraError(Message msg) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "cameraError", "msg", String.valueOf(msg.obj));
        exitWithCode("CODE_SYSTEM_EXC");
    }

    // 1008: the page's image did not upload, shown as a network error. After 1009 the page is done
    // and waits for the recognition's answer.
    public void handleCameraFailure(boolean failed) {
        if (failed) {
            scanHandler.sendEmptyMessage(1010);
        } else {
            scanDone.set(true);
            requestOcr();
        }
    }

    // Asks the server to read the page's uploaded card: 1012 when read, else the page's alert. A
    // card that did not upload asks nothing.
    void requestOcr() {
        AppState state = AppState.INSTANCE;
        // The name is null while the page's upload is pending or has failed, since onCompressed
        // clears it first.
        String card = pageIndex == 0 ? state.primaryFileName : state.secondaryFileName;
        if (card == null) {
            return;
        }
        ServerClient.post("/ocr", (answer, code, error) -> {
            int what;
            // SocketTimeoutException is also an IOException, so it must be tested first or
            // timeouts would show as 1010.
            if (error instanceof SocketTimeoutException) {
                what = 1016;
            } else if (error instanceof IOException) {
                what = 1010;
            } else if ("OK".equals(code)) {
                IdentityOcrInfo info = IdentityOcrInfo.read(answer.optJSONObject("fields"));
                if (pageIndex == 0) {
                    state.frontOcrInfo = info;
                } else {
                    state.backOcrInfo = info;
                }
                what = 1012;
            } else if ("OCR_FAILED".equals(code)) {
                what = 1011;
            } else if ("DOC_TYPE_ERROR".equals(code)) {
                what = 1015;
            } else {
                what = 1017;
            }
            // Sent through the main-looper handler, so the answer is handled on the main thread
            // whatever thread ServerClient calls back on.
            scanHandler.sendEmptyMessage(what);
        }, "docType", state.docType, "ocrType", String.valueOf(ocrType), "object", card);
    }

    public static void showCapture(CardScanActivity activity, Bitmap bitmap, boolean show, Attr attr) {
        ImageView mask = (ImageView) activity.findViewById(R.id.identity_scan_mask);
        mask.setImageBitmap(bitmap);
        mask.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // Disables the scan view's controls while the capture is being processed.
        activity.setProcessing(true);
        activity.compress(bitmap);
    }

    // Writes the card as JPEG and the whole frame as PNG on the worker; the outcome goes to the
    // compress callback around a ScanHolder.
    void compress(Bitmap bitmap) {
        DelegatingWrapper callback = new DelegatingWrapper(new ScanHolder(this), System.currentTimeMillis(), 12);
        WorkerHandlers.getHandler().post(() -> {
            String[] paths = new String[2];
            try {
                for (int i = 0; i < 2; i++) {
                    // Names depend only on pageIndex, so a retry of the same page overwrites
                    // card0.jpg and card0.png (or card1.*) rather than adding files.
                    File file = new File(getCacheDir(), "card" + pageIndex + (i == 0 ? ".jpg" : ".png"));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // Quality 80 applies to the JPEG; PNG is lossless and ignores it.
                        bitmap.compress(i == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 80, out);
                    }
                    paths[i] = file.getPath();
                }
                // Called on the worker thread, unlike the failure branch, which is moved to the
                // main thread.
                callback.postResult(paths[0], paths[1]);
            } catch (IOException e) {
                // An IOException on either file abandons both, so postResult never gets a partial
                // pair.
                runOnUiThread(() -> callback.onTakeFailed(e.toString()));
            }
        });
    }

    // Uploads the page's card (index 1 front, 2 back) and frame (5, which may fail); mode 3 reports
    // to this page, 4 to the PRO page.
    public static void onCompressed(CardScanActivity activity, String card, String frame) {
        OSSConfig config = AppState.INSTANCE.ossConfig;
        if (config == null) {
            // Without an upload config the page fails at once as 1010, before any loading dialog
            // shows.
            activity.handleCameraFailure(true);
            return;
        }
        activity.setLoading(true);
        OssUploader uploader = OssUploader.shared;
        // The uploader is shared, so earlier tasks are cleared before this page's two are added.
        uploader.reset();
        // the page's card name is set again once it has uploaded
        if (activity.pageIndex == 0) {
            AppState.INSTANCE.primaryFileName = null;
        } else {
            AppState.INSTANCE.secondaryFileName = null;
        }
        uploader.addTask(activity.pageIndex == 0 ? 1 : 2, config.BucketName, UploadUtils.buildObjectName(config.FileNamePrefix, "card", "jpg"), UploadUtils.readFile(card));
        uploader.addTask(5, config.BucketName, UploadUtils.buildObjectName(config.FileNamePrefix, "frame", "png"), UploadUtils.readFile(frame));
        // kind + 1 gives 3 here and 4 on the PRO page.
        uploader.start(activity, config.OssEndPoint, config.AccessKeyId, config.AccessKeySecret, config.SecurityToken, new DelegatingWrapper(activity, System.currentTimeMillis(), activity.kind + 1));
    }
}
