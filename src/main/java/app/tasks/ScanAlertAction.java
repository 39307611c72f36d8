/*
 * Answers a scan page's alert through the guide Callback. The kind-taking constructor turns kind 1
 * into the exit form, and every other kind into the retry form; subclasses reach the retry form
 * directly.
 */
package app.tasks;

import app.dispatch.TaskDispatcher;

import com.idv.identity.ocr.ui.CardScanActivity;

import guide.Callback;

/**
 * The buttons of a scan page's alert. The over-time alert (kind 1 here and in ProScanAlertAction)
 * exits; the others scan the page again on OK and leave with CODE_USER_BACK on cancel.
 */
public class ScanAlertAction implements Callback {
    public final CardScanActivity activity;
    final boolean exit;

    public ScanAlertAction(CardScanActivity activity, int kind) {
        this(activity, kind == 1);
    }

    ScanAlertAction(CardScanActivity activity, boolean exit) {
        this.activity = activity;
        this.exit = exit;
    }

    @Override
    public void onAction() {
        if (exit) {
            activity.exitWithCode("CODE_OCR_SDK_MAX_TIME_OUT");
            return;
        }
        // The page is reset before the dispatcher is queued, so the restarted scan view starts
        // with scanDone false and no loading view.
        activity.setLoading(false);
        activity.scanDone.set(false);
        activity.resetScan();
        // TaskDispatcher 11 restarts CardScanActivity's scan view, 12 CardScanProActivity's.
        activity.runOnUiThread(new TaskDispatcher(activity, activity.kind + 9));
    }

    @Override
    public void onCancel() {
        activity.exitWithCode("CODE_USER_BACK");
    }
}
