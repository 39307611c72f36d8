/*
 * Always the retry form of ScanAlertAction: OK rescans the page, cancel reports CODE_USER_BACK.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanActivity;

public final class ScanFailAction extends ScanAlertAction {
    public ScanFailAction(CardScanActivity activity, int kind) {
        super(activity, false);
    }
}
