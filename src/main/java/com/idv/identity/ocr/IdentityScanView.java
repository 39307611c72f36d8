/*
 * Registers itself as its surface's callback, so the camera opens only once the surface exists and
 * is released when the surface goes. startScan builds the engine and makes it the camera's frame
 * callback, and restart() hands the same engine over again.
 */
package com.idv.identity.ocr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.service.ocr.IdentityDoc;

import camera.CameraController;
import camera.CameraInterface;
import engine.ScanRestartCallback;

/**
 * The back camera's preview, whose frames go to the document engine while it scans. A camera that
 * can't be opened is reported to the page as 1007.
 */
public class IdentityScanView extends SurfaceView implements SurfaceHolder.Callback {
    public final CameraController camera = new CameraController(false, 90);
    public IdentityDoc engine;

    public IdentityScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void startScan(ScanRestartCallback callback) {
        // startScan must run before restart(); otherwise restart() passes a null engine to the
        // camera.
        engine = IdentityDoc.init(callback);
        restart();
    }

    // Frames reach the engine again after a capture turned them away.
    public void restart() {
        camera.setCallback(engine);
    }

    public CameraInterface getCameraInterface() {
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failed open is reported as 1007 with the exception as the message's obj; the cast
            // ties this view to CardScanActivity or its subclasses.
            camera.open(holder);
        } catch (Exception e) {
            ((CardScanActivity) getContext()).handler.obtainMessage(1007, e).sendToTarget();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.release();
    }
}
