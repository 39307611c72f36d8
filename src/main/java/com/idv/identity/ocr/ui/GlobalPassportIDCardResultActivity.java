/*
 * Only an OcrResultAlertAction listener is swapped for the kind 10 holder; every other listener
 * passes unchanged to the parent's alert.
 */
package com.idv.identity.ocr.ui;

import app.identity.util.TaggedHolder;
import app.tasks.OcrActivity;
import app.tasks.OcrResultAlertAction;

import guide.Callback;

/**
 * The passport's result page. On its network alert OK submits again at once (TaggedHolder kind 10).
 */
public final class GlobalPassportIDCardResultActivity extends OcrActivity {
    @Override
    public void showAlert(String title, String message, String ok, String cancel, String code, Callback listener) {
        super.showAlert(title, message, ok, cancel, code, listener instanceof OcrResultAlertAction ? new TaggedHolder(this, 10) : listener);
    }
}
