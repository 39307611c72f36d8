package app.identity.handler;

import com.idv.identity.face.ui.ToygerActivity;

import dialogs.DialogCallback;

/**
 * The network alert of the face screen: retry restarts the scan, cancel leaves it.
 */
public final class ToygerClickAction implements DialogCallback {
    final ToygerActivity activity;

    public ToygerClickAction(ToygerActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.uiHandler.sendEmptyMessage(910);
    }

    @Override
    public void onCancel() {
        activity.exitWithCode("CODE_USER_BACK");
    }
}
