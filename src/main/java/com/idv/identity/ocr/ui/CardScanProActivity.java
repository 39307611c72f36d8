/*
 * Runs the parent's scan flow with kind 3; setScanning pauses or resumes frames by detaching or
 * reattaching the engine.
 */
package com.idv.identity.ocr.ui;

/**
 * The eKYC_PRO scan page (UiMessageHandler kind 3): proPageCount pages, then the PRO result page.
 */
public final class CardScanProActivity extends CardScanActivity {
    public CardScanProActivity() {
        kind = 3;
    }

    public void setScanning(boolean scanning) {
        scanView.camera.setCallback(scanning ? scanView.engine : null);
    }
}
