/*
 * Hands the PRO result page to IndexedCallback with index 13, so onAction exits through
 * OcrActivity.exitWithCode with CODE_OCR_SDK_MAX_TIME_OUT.
 */
package app.tasks;

import callbacks.IndexedCallback;

import com.idv.identity.ocr.ui.IDCardResultProActivity;

/**
 * The over-time alert of the PRO result page, the same as IndexedCallback 13: its one button exits.
 */
public final class ResultProAlertAction extends IndexedCallback {
    public ResultProAlertAction(IDCardResultProActivity activity, int kind) {
        super(activity, 13);
    }
}
