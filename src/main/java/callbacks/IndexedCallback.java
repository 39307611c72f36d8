/*
 * Routes the buttons of several alerts through one class. The DialogCallback pair switches on
 * index 17 and otherwise forwards to the target as a DialogCallback; onAction switches on 13 and
 * otherwise treats the target as an OcrActivity. The target's type must match the index, or the
 * casts fail.
 */
package callbacks;

import app.tasks.OcrActivity;

import com.idv.identity.platform.FinalVerifyActivity;

import dialogs.DialogCallback;
import guide.Callback;
import guide.PolicyListener;

/**
 * Hands button presses on by index: 6 to the wrapped DialogCallback (an overlay's buttons), 13 the
 * over-time alert of OcrActivity, 14 the timeout alert of IDCardResultProActivity, 17 the network
 * alert of FinalVerifyActivity.
 */
public class IndexedCallback implements DialogCallback, Callback, PolicyListener {
    public final Object target;
    public final int index;

    public IndexedCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void confirm() {
        // PolicyListener's confirm takes exactly the same path as onConfirm.
        onConfirm();
    }

    @Override
    public void onConfirm() {
        if (index == 17) {
            // upload again
            ((FinalVerifyActivity) target).startVerify();
        } else {
            ((DialogCallback) target).onConfirm();
        }
    }

    @Override
    public void onCancel() {
        if (index == 17) {
            FinalVerifyActivity.finishWithCode((FinalVerifyActivity) target, "CODE_USER_BACK");
        } else {
            ((DialogCallback) target).onCancel();
        }
    }

    @Override
    public void onAction() {
        // Every index other than 13 takes the else branch, not only 14.
        if (index == 13) {
            OcrActivity.exitWithCode((OcrActivity) target, "CODE_OCR_SDK_MAX_TIME_OUT");
        } else {
            // the timeout alert lets the page submit again
            ((OcrActivity) target).hideLoading();
            ((OcrActivity) target).retryButton.setEnabled(true);
        }
    }
}
