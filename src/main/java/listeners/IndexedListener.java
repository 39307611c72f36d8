/*
 * One listener class serves two alerts, which are told apart by index. onAction logs which alert's
 * retry was chosen, hides the loading view and enables the retry button again. onCancel ends the
 * page through OcrActivity.exitWithCode.
 */
package listeners;

import app.tasks.OcrActivity;

import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import guide.Callback;

/**
 * Alert buttons of the result pages: 12 the timeout alert of OcrActivity, 13 the network alert of
 * IDCardResultProActivity. OK lets the page submit again; cancel leaves with CODE_USER_BACK.
 */
public class IndexedListener implements Callback {
    public final OcrActivity target;
    public final int index;

    public IndexedListener(Object target, int index) {
        // Throws ClassCastException at construction unless target is an OcrActivity.
        this.target = (OcrActivity) target;
        this.index = index;
    }

    @Override
    public void onAction() {
        // Any index other than 12 is logged as the network-error event.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, index == 12 ? "onMessageOcrResultTimeout" : "onMessageOcrResultNetError", "status", "retry_onOK");
        target.hideLoading();
        target.retryButton.setEnabled(true);
    }

    @Override
    public void onCancel() {
        OcrActivity.exitWithCode(target, "CODE_USER_BACK");
    }
}
