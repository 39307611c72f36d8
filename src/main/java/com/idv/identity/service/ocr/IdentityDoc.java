package com.idv.identity.service.ocr;

import android.hardware.Camera;

import engine.ScanRestartCallback;

/**
 * The document-detection engine. Detection itself is native code that is not here: this keeps the
 * loaded engine and the callback that it hands each found document to.
 */
public final class IdentityDoc implements Camera.PreviewCallback {
    static IdentityDoc instance;

    public ScanRestartCallback callback;

    public static synchronized IdentityDoc init(ScanRestartCallback callback) {
        if (instance == null) {
            instance = new IdentityDoc();
        }
        instance.callback = callback;
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    // The native detector looks for the document in each frame and reports a find to
    // callback.onComplete.
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
}
