/*
 * Always builds the retry form of ScanAlertAction: OK rescans, cancel reports CODE_USER_BACK.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanProActivity;

public final class ProScanFailAction extends ScanAlertAction {
    public ProScanFailAction(CardScanProActivity activity, int kind) {
        super(activity, false);
    }
}
