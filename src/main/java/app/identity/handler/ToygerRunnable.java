/*
 * Performs one step of the face screen, chosen by kind, against the activity's session, camera and
 * views. Kind 1 resets the session for a fresh attempt. The default case, taken by every kind
 * other than 1, 2 and 5, turns the middle saved frame into the face image, then either starts the
 * photinus encoder, whose CallbackAdapter later posts 1002, or posts 1002 at once.
 */
package app.identity.handler;

import adapter.CallbackAdapter;

import android.graphics.BitmapFactory;

import app.dispatch.ToygerSession;
import app.tasks.R;

import com.idv.identity.face.ui.ToygerActivity;

import encoder.PhotinusEncoder;
import encoder.VideoOptions;

import engine.FaceEngine;

import facedata.FaceFrame;

import lists.ListUtils;

import sdk.VideoComposer;

import state.AppState;

/**
 * Steps of the face screen: 1 starts the capture, 2 the tips timeout, 5 stops the preview once
 * the capture is complete, 6 (on the worker) keeps the face image and ends the scan.
 */
public final class ToygerRunnable implements Runnable {
    final ToygerActivity activity;
    final int kind;

    public ToygerRunnable(ToygerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        ToygerSession session = activity.session;
        switch (kind) {
            case 1:
                // Clearing first keeps frames of an earlier attempt out of the count, and the
                // timeout then runs from now.
                session.frames.clear();
                session.timeoutMonitor.start(ToygerSession.config().timeoutMs);
                activity.camera.startPreview();
                // Unstopping the engine only after the preview restarts is what lets
                // onPreviewFrame begin saving frames again.
                FaceEngine.getInstance().setStopped(false);
                activity.loadingAnimator.start();
                activity.uiHandler.obtainMessage(904, 1, 0).sendToTarget();
                return;
            case 2:
                activity.getTipsView().setText(R.string.identity_face_tip_too_far);
                return;
            case 5:
                activity.uiHandler.removeCallbacks(activity.tipsTimeoutRunnable);
                activity.stopPreview();
                return;
            default:
                // With no frames the face image in AppState is left as it was and 1002 is posted
                // at once.
                if (session.frames.isEmpty()) {
                    session.sendMessage(1002);
                    return;
                }
                // The middle frame is used: with 20 frames that is index 10, with 1 frame index 0.
                FaceFrame frame = (FaceFrame) session.frames.get(session.frames.size() / 2);
                byte[] jpeg = VideoComposer.toJpeg(frame.data, frame.width, frame.height, VideoOptions.DEFAULT.quality);
                AppState.INSTANCE.faceImage = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (session.usePhotinus) {
                    CallbackAdapter listener = new CallbackAdapter(5, false);
                    // The target must be set before the encoder starts, because its callback casts
                    // target to reach the session.
                    listener.target = session;
                    new PhotinusEncoder(listener).start(activity, ListUtils.toArrayList(session.frames), 10000);
                } else {
                    session.sendMessage(1002);
                }
        }
    }
}
