/*
 * Always the retry form of ScanAlertAction: OK scans again, cancel reports CODE_USER_BACK.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanActivity;

public final class ScanRetryAction extends ScanAlertAction {
    public ScanRetryAction(CardScanActivity activity, int kind) {
        super(activity, false);
    }
}
