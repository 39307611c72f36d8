/*
 * Static launchers, each starting one activity from the given context. startOcr chooses between
 * the guide, the PRO scan page and the plain scan page from its flag and AppState.productCode.
 */
package navigation;

import android.content.Context;
import android.content.Intent;

import com.idv.identity.nfc.ui.NfcReadActivity;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.ocr.ui.CardScanProActivity;
import com.idv.identity.platform.CardGuideActivity;

import state.AppState;

/**
 * Opens the screens that start the OCR, NFC and guide steps.
 */
public final class NavigationUtils {
    /**
     * With guide the card guide opens first; otherwise the scan page for the flow.
     */
    public static boolean startOcr(Context context, boolean guide) {
        if (guide) {
            startCardGuide(context);
        } else {
            // Only the exact code eKYC_PRO opens the PRO page. Any other code, null included,
            // opens CardScanActivity.
            context.startActivity(new Intent(context, "eKYC_PRO".equals(AppState.INSTANCE.productCode) ? CardScanProActivity.class : CardScanActivity.class));
        }
        // Returns true on both branches.
        return true;
    }

    public static void startNfcReader(Context context) {
        context.startActivity(new Intent(context, NfcReadActivity.class));
    }

    public static void startCardGuide(Context context) {
        context.startActivity(new Intent(context, CardGuideActivity.class));
    }
}
