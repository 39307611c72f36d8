/*
 * Collects one face capture: each preview frame is wrapped in a FaceFrame and saved until the
 * configured frame count is reached or the TimeoutMonitor trips, then FaceEngine's shared stopped
 * flag is set so later frames are dropped. Screen updates go as messages to the activity's
 * uiHandler. ToygerRunnable kind 1 clears the frames, restarts the monitor and unstops the engine
 * before each attempt.
 */
package app.dispatch;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;

import camera.CameraController;
import camera.CameraInterface;

import com.idv.identity.base.algorithm.IdentityAlgConfig;
import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.service.IdentityFaceService;

import engine.FaceEngine;

import facedata.FaceCallback;
import facedata.FaceFrame;

import monitor.TimeoutMonitor;

import state.AppState;

import worker.WorkerHandlers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One face capture of ToygerActivity: saves the preview frames while the engine runs and talks
 * to the screen through its uiHandler. FACE_LIVENESS_PRO adds the photinus colour flashes.
 */
public final class ToygerSession implements FaceCallback, Camera.PreviewCallback {
    /**
     * Picked by frame count after the add, so frame 1 gives GREEN, frame 2 BLUE and frame 3 RED,
     * then the cycle repeats.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    public final ToygerActivity activity;
    public final Handler uiHandler;
    public final CameraInterface camera;
    /**
     * A copy-on-write list lets other threads read or copy the frames while preview callbacks
     * append to it.
     */
    public final CopyOnWriteArrayList frames = new CopyOnWriteArrayList();
    public final TimeoutMonitor timeoutMonitor = new TimeoutMonitor();
    /**
     * Fixed when the session is built, so productCode must be set in AppState before the activity
     * creates its session.
     */
    public final boolean usePhotinus = "FACE_LIVENESS_PRO".equals(AppState.INSTANCE.productCode);

    public ToygerSession(ToygerActivity activity, CameraInterface camera) {
        this.activity = activity;
        this.uiHandler = activity.uiHandler;
        this.camera = camera;
    }

    public static IdentityAlgConfig config() {
        return IdentityFaceService.getInstance().config;
    }

    public void sendMessage(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    public int getFrameRate() {
        return config().frameRate;
    }

    public void post(Runnable runnable) {
        WorkerHandlers.getHandler().post(runnable);
    }

    public void finish() {
        IdentityFaceService.getInstance().identityFaceCallbacks.remove(this);
        sendMessage(902);
    }

    @Override
    public void onModelLoaded() {
        sendMessage(914);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // the timeout first: it also ends a capture whose completion is still queued
        if (timeoutMonitor.timedOut) {
            FaceEngine.getInstance().setStopped(true);
            uiHandler.obtainMessage(903, "CODE_TIMEOUT").sendToTarget();
            return;
        }
        if (FaceEngine.getInstance().stopped) {
            return;
        }
        CameraController controller = (CameraController) camera;
        // The frame size comes from the controller's chosen preview size, so the camera passed in
        // must be a CameraController.
        frames.add(new FaceFrame(data, controller.previewWidth, controller.previewHeight, getFrameRate()));
        if (usePhotinus) {
            uiHandler.obtainMessage(915, COLORS[frames.size() % COLORS.length], 0).sendToTarget();
        }
        // the algorithm is not here: the capture is complete once the config's frames are saved
        if (frames.size() >= config().frameCount) {
            // Setting stopped before onComplete makes later preview frames return early instead of
            // saving frames past the count.
            FaceEngine.getInstance().setStopped(true);
            IdentityFaceService.getInstance().onComplete(0, null);
        }
    }
}
