/*
 * Hosts the face capture. onCreate builds the handler and views, a front CameraController rotated
 * 90 degrees in portrait, and a ToygerSession that becomes the camera's preview callback and is
 * registered with IdentityFaceService. The camera opens when the SurfaceView's surface is created
 * and reports 912 with status 0 or 1, posts 901 with the preview size as displayed, and is
 * released when the surface goes. The session and ToygerRunnable steps reach the screen through
 * uiHandler messages; onDestroy unregisters the session and clears the queue.
 */
package com.idv.identity.face.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dispatch.ToygerSession;
import app.identity.handler.ToygerRunnable;
import app.identity.handler.UiMessageHandler;
import app.tasks.R;

import camera.CameraController;

import com.idv.identity.base.algorithm.IdentityAlgConfig;
import com.idv.identity.face.ui.widget.CircleHoleView;
import com.idv.identity.face.ui.widget.EllipseHoleView;
import com.idv.identity.face.ui.widget.RoundProgressBar;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.IdentityAlertOverlay;
import com.idv.identity.service.IdentityFaceService;

import callbacks.IndexedCallback;

import dialogs.DialogCallback;

import state.AppState;

import ui.FaceTheme;

/**
 * The face liveness screen. Its messages are handled by UiMessageHandler kind 0.
 */
public class ToygerActivity extends Activity implements SurfaceHolder.Callback {
    public Handler uiHandler;
    public View cameraView;
    public View backgroundView;
    public EllipseHoleView ellipseHoleView;
    public CircleHoleView circleHoleView;
    public TextView animationTipsView;
    // the capture progress, stopped once the capture is complete
    public Animatable loadingAnimator;
    /**
     * Built once, so ToygerRunnable kind 5 can cancel this exact runnable with removeCallbacks.
     */
    public final Runnable tipsTimeoutRunnable = new ToygerRunnable(this, 2);
    public boolean tipsTimerStarted;
    public boolean initFailed;
    public CameraController camera;
    public ToygerSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_face_activity);
        FaceTheme.current = new FaceTheme(getApplicationContext());
        // Must exist before the session is built, because the session copies uiHandler in its
        // constructor.
        uiHandler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 0));
        backgroundView = findViewById(R.id.identity_face_root);
        circleHoleView = findViewById(R.id.identity_face_circle_hole);
        // loadingAnimator and ellipseHoleView are the same view, so starting the animator runs the
        // ellipse's progress arc.
        loadingAnimator = ellipseHoleView = findViewById(R.id.identity_face_ellipse_hole);
        SurfaceView surfaceView = new SurfaceView(this);
        ((FrameLayout) findViewById(R.id.identity_face_camera_frame)).addView(surfaceView, 0);
        surfaceView.getHolder().addCallback(this);
        cameraView = surfaceView;
        // Any orientation other than landscape, undefined included, counts as portrait.
        boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        camera = new CameraController(true, portrait ? 90 : 0);
        session = new ToygerSession(this, camera);
        // Set before the surface exists; open applies the stored callback.
        camera.setCallback(session);
        IdentityFaceService.getInstance().setup(session, new IdentityAlgConfig());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here also covers exits that skip ToygerSession.finish, such as
        // exitWithCode.
        IdentityFaceService.getInstance().identityFaceCallbacks.remove(session);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int status = 0;
        try {
            // Any exception, not only IOException, becomes status 1, and handleCameraStatus exits
            // with CODE_SYSTEM_EXC on a nonzero status.
            camera.open(holder);
        } catch (Exception e) {
            status = 1;
        }
        uiHandler.obtainMessage(912, status, 0).sendToTarget();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // the preview as the screen shows it
        if (camera.camera != null) {
            // At orientation 90 the sides swap: a 640x480 preview is sent as 480 by 640.
            boolean portrait = camera.displayOrientation == 90;
            uiHandler.obtainMessage(901, portrait ? camera.previewHeight : camera.previewWidth, portrait ? camera.previewWidth : camera.previewHeight).sendToTarget();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.release();
    }

    public View getAnimationRoot() {
        return findViewById(R.id.identity_face_animation_root);
    }

    public TextView getTipsView() {
        return findViewById(R.id.identity_face_tip);
    }

    public void exitWithCode(String code) {
        AppState.INSTANCE.reportResult(code);
        finish();
    }

    public static void completeScan(ToygerActivity activity) {
        // FinalVerifyActivity is started before this screen finishes.
        activity.startActivity(new Intent(activity, FinalVerifyActivity.class));
        activity.finish();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public boolean showRetryAlert(String code, DialogCallback action) {
        IdentityAlertOverlay overlay = findViewById(R.id.identity_alert_overlay);
        // Returns false when the layout has no overlay or the activity is finishing, leaving the
        // caller to choose another path.
        if (overlay == null || isFinishing()) {
            return false;
        }
        overlay.setTitleText(getString(R.string.identity_alert_system_error_title));
        overlay.setMessageText(getString(R.string.identity_alert_scan_failed_message));
        overlay.setCancelText(getString(R.string.identity_button_exit));
        overlay.setButtonType(true);
        overlay.setConfirmText(getString(R.string.identity_button_retry));
        overlay.setVisibility(View.VISIBLE);
        // Index 6 forwards the overlay's confirm and cancel to action.
        overlay.setCommAlertOverlayListener(new IndexedCallback(action, 6));
        return true;
    }

    public void handleCameraStatus(int status) {
        if (status != 0) {
            exitWithCode("CODE_SYSTEM_EXC");
        }
    }

    public void restartScan() {
        // Clearing the flag lets the tips timer start again for the new attempt.
        tipsTimerStarted = false;
        // Runs kind 1 directly on the calling thread, not through the handler.
        new ToygerRunnable(this, 1).run();
    }

    public void showAnimation(boolean show) {
        getAnimationRoot().setVisibility(show ? View.VISIBLE : View.GONE);
        // The ring restarts from zero each time the animation is shown.
        if (show) {
            ((RoundProgressBar) findViewById(R.id.identity_face_progress)).start();
        }
    }
}
