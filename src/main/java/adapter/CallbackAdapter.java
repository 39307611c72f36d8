/*
 * Receives VideoComposer's finished-video callback, stores the returned path in the shared
 * AppState slot chosen by kind, then posts the matching message through the session.
 */
package adapter;

import app.dispatch.ToygerSession;

import sdk.VideoComposer;

import state.AppState;

/**
 * The result of a face video for the session in target: kind 4 the verify video, which goes on
 * with 902; kind 5 the photinus video, which completes the scan with 1002.
 */
public class CallbackAdapter implements VideoComposer.Listener {
    public final int kind;
    public Object target;

    public CallbackAdapter(int kind, boolean unused) {
        this.kind = kind;
    }

    @Override
    public void onFinished(Object path, Object error) {
        // Any kind other than 4 takes the photinus branch, not only 5, and target must already
        // hold a ToygerSession when the encoder finishes.
        ToygerSession session = (ToygerSession) target;
        if (kind == 4) {
            AppState.INSTANCE.verifyVideoPath = (String) path;
            session.sendMessage(902);
        } else {
            AppState.INSTANCE.photinusVideoPath = (String) path;
            session.sendMessage(1002);
        }
    }
}
