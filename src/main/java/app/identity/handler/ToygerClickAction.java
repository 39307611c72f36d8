/*
 * Reuses FaceErrorAction's buttons with the fixed code CODE_USER_BACK, so cancel leaves the face
 * screen reporting that code to AppState.
 */
package app.identity.handler;

import actions.FaceErrorAction;

import com.idv.identity.face.ui.ToygerActivity;

/**
 * The network alert of the face screen: retry restarts the scan, cancel leaves it.
 */
public final class ToygerClickAction extends FaceErrorAction {
    public ToygerClickAction(ToygerActivity activity, int kind) {
        super(activity, "CODE_USER_BACK", kind);
    }
}
