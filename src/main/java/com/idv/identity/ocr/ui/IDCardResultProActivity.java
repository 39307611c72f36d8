/*
 * Replaces the default back behavior with a confirmation alert whose exit and cancel labels come
 * from resources.
 */
package com.idv.identity.ocr.ui;

import app.identity.util.TaggedHolder;
import app.tasks.OcrActivity;
import app.tasks.R;

/**
 * The eKYC_PRO result page (UiMessageHandler kind 4). Back asks first; OK closes the page with
 * CODE_USER_BACK (TaggedHolder kind 11).
 */
public final class IDCardResultProActivity extends OcrActivity {
    @Override
    public void onBackPressed() {
        // super.onBackPressed() isn't called, so back never closes the page without going through
        // the alert.
        showAlert(getString(R.string.identity_button_exit), "", getString(R.string.identity_button_exit),
                getString(R.string.identity_button_cancel), "resultPage close", new TaggedHolder(this, 11));
    }
}
