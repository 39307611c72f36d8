package app.tasks;

import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import guide.Callback;

/**
 * The network alert of a result page: OK enables the submit button again, cancel leaves with
 * CODE_USER_BACK.
 */
public final class OcrResultAlertAction implements Callback {
    public final OcrActivity activity;
    public final int kind;

    public OcrResultAlertAction(OcrActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "onMessageOcrResultNetError", "status", "retry_onOK");
        activity.retryButton.setEnabled(true);
    }

    @Override
    public void onCancel() {
        OcrActivity.exitWithCode(activity, "CODE_USER_BACK");
    }
}
