/*
 * Always builds the retry form, whatever kind is given: OK rescans, cancel leaves.
 */
package app.tasks;

import com.idv.identity.ocr.ui.CardScanProActivity;

public final class ProScanNetworkAction extends ScanAlertAction {
    public ProScanNetworkAction(CardScanProActivity activity, int kind) {
        super(activity, false);
    }
}
