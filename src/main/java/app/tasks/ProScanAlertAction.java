/*
 * Passes kind through to ScanAlertAction, so kind 1 makes OK exit with CODE_OCR_SDK_MAX_TIME_OUT.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanProActivity;

public final class ProScanAlertAction extends ScanAlertAction {
    public ProScanAlertAction(CardScanProActivity activity, int kind) {
        super(activity, kind);
    }
}
