/*
 * Wraps VideoComposer so that the listener hears how each run ended. start arms a main-thread
 * timeout, then composes all frames using the first frame's rate and size. onFinished forwards the
 * path or the error unless the run is already AT_FAULT. The lock makes that check-and-set atomic
 * with respect to the timeout path.
 */
package encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

import facedata.FaceFrame;

import sdk.VideoComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encodes the photinus (colour-flash) frames into a video. A timeout (TaskDispatcher case 1) faults it.
 */
public class PhotinusEncoder implements VideoComposer.Listener {
    /**
     * Guards state, which onFinished and the timeout path both touch.
     */
    public final Object lock = new Object();
    public EncoderState state;
    public final VideoComposer.Listener listener;
    public final AtomicBoolean errorReported = new AtomicBoolean();

    public PhotinusEncoder(VideoComposer.Listener listener) {
        this.listener = listener;
    }

    public void start(Context context, ArrayList frames, long timeoutMs) {
        state = EncoderState.ENCODING;
        // Armed before composing, so the timeout covers the whole compose.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskDispatcher(this, 1), timeoutMs);
        // frames must be non-empty and hold FaceFrame objects. Every frame is encoded with the
        // first frame's width, height and rate.
        FaceFrame first = (FaceFrame) frames.get(0);
        try {
            VideoComposer.compose(context, frames, first.frameRate, first.width, first.height, VideoOptions.DEFAULT, this);
        } catch (IOException e) {
            // An I/O failure takes the same route as success, with a null path and the exception
            // as the error.
            onFinished(null, e);
        }
    }

    @Override
    public void onFinished(Object path, Object error) {
        synchronized (lock) {
            if (state == EncoderState.AT_FAULT) {
                return;
            }
            state = EncoderState.COMPLETED;
        }
        // Called outside the lock, so a slow listener doesn't hold the lock the timeout path
        // needs.
        listener.onFinished(path, error);
    }
}
