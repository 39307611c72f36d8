/*
 * Always the retry form of ScanAlertAction: OK scans again, cancel reports CODE_USER_BACK.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanProActivity;

public final class ProScanRetryAction extends ScanAlertAction {
    public ProScanRetryAction(CardScanProActivity activity, int kind) {
        super(activity, false);
    }
}
