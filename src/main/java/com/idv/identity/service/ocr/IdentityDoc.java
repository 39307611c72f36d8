/*
 * One shared engine that receives camera preview frames. init creates the instance on first use
 * and always installs the given callback, so the last page to call init gets the finds. release
 * clears only the static reference. Each frame is converted from NV21 to a bitmap and reported
 * with an outline that covers the whole preview.
 */
package com.idv.identity.service.ocr;

import android.hardware.Camera;

import com.idv.identity.base.algorithm.doc.Attr;

import engine.ScanRestartCallback;
import sdk.VideoComposer;

/**
 * The document-detection engine. Detection itself is native code that is not here: this stand-in
 * keeps the loaded engine and takes each frame that it is given while it has a callback as a find,
 * the whole frame, and hands it to the callback.
 */
public final class IdentityDoc implements Camera.PreviewCallback {
    static IdentityDoc instance;

    public ScanRestartCallback callback;

    /**
     * Synchronized on the class, like release, so a concurrent init and release can't leave a
     * half-made instance.
     */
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

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read once into a local, so the null check and the call see the same callback even if
        // another thread replaces it.
        ScanRestartCallback found = callback;
        if (found != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Attr attr = new Attr();
            // Corners as x,y pairs, clockwise from the top left. A 640x480 preview gives 0,0 640,0
            // 640,480 0,480.
            attr.points = new int[]{0, 0, size.width, 0, size.width, size.height, 0, size.height};
            found.onComplete(VideoComposer.toBitmap(data, size.width, size.height), attr);
        }
    }
}
