/*
 * Gate between the document engine and one scan page. A find is posted to the page's handler only
 * while the page's scanDone flag is false and no capture is in flight.
 */
package engine;

import android.graphics.Bitmap;

import app.tasks.TaskRunnable;

import com.idv.identity.base.algorithm.doc.Attr;
import com.idv.identity.ocr.ui.CardScanActivity;

/**
 * Told by the document engine of each find while a page scans. Only one find is taken until the
 * scan restarts, and none once the page is done. Kind 1 hands it to TaskRunnable kind 1
 * (CardScanActivity), kind 2 to kind 3 (CardScanProActivity).
 */
public final class ScanRestartCallback {
    public final CardScanActivity activity;
    public final int kind;

    public ScanRestartCallback(CardScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void onComplete(Bitmap bitmap, Attr attr) {
        // getAndSet claims the capture atomically, so when two finds race only one is posted.
        // capturing stays true until something else clears it.
        if (!activity.scanDone.get() && !activity.capturing.getAndSet(true)) {
            // Hands the work to the page's handler thread. The engine's calling thread only flips
            // the flag.
            activity.handler.post(new TaskRunnable(bitmap, attr, activity, kind * 2 - 1, false));
        }
    }
}
