package app.tasks;

import com.idv.identity.ocr.ui.IDCardResultProActivity;

import guide.Callback;

/**
 * The over-time alert of the PRO result page: its one button exits.
 */
public final class ResultProAlertAction implements Callback {
    public final IDCardResultProActivity activity;
    public final int kind;

    public ResultProAlertAction(IDCardResultProActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        IDCardResultProActivity.exitWithCode(activity, "CODE_OCR_SDK_MAX_TIME_OUT");
    }

    @Override
    public void onCancel() {
    }
}
