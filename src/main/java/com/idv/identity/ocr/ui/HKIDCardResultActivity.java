/*
 * A result page that keeps OcrActivity's behavior as it is.
 */
package com.idv.identity.ocr.ui;

import app.tasks.OcrActivity;

public final class HKIDCardResultActivity extends OcrActivity {
}
