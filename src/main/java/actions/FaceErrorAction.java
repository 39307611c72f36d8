/*
 * Answers the two buttons of a face error alert for a ToygerActivity: confirm posts message 910 to
 * the screen's uiHandler, and cancel ends the activity, reporting the stored code to AppState.
 */
package actions;

import com.idv.identity.face.ui.ToygerActivity;

import dialogs.DialogCallback;

/**
 * The retry alert of a face engine error: retry restarts the scan, exit leaves with the code.
 */
public class FaceErrorAction implements DialogCallback {
    final ToygerActivity activity;
    final String code;

    public FaceErrorAction(ToygerActivity activity, String code, int kind) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onConfirm() {
        activity.uiHandler.sendEmptyMessage(910);
    }

    @Override
    public void onCancel() {
        activity.exitWithCode(code);
    }
}
