/*
 * Drives the document result page. onCreate wires submit to retry and schedules message 1000 after
 * sdkMaxTimeout ms, 120000 by default, for UiMessageHandler kind 1, or kind 4 on
 * IDCardResultProActivity. retry disables submit, shows the loading view and posts the fields to
 * /check through ServerClient. The callback routes the outcome to the handler or to the
 * DelegatingWrapper, and showError restores the page for another try. onDestroy clears the handler
 * queue so the pending timeout doesn't reach a finished page.
 */
package app.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.identity.handler.UiMessageHandler;
import app.media.reader.DelegatingWrapper;

import com.idv.identity.ocr.ui.IDCardResultProActivity;
import com.idv.identity.platform.api.IdentityOcrInfo;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import guide.Callback;
import state.AppState;
import state.SdkConfig;
import state.ServerClient;

import java.net.SocketTimeoutException;

/**
 * The result page of a scanned document. Submitting shows the loading view until the check's
 * answer arrives (TaskRunnable kind 0, or DelegatingWrapper.reportOcrError); 1000 ends the page
 * once its time is up.
 */
public class OcrActivity extends Activity {
    public Handler handler;
    public int retryCount = SdkConfig.maxRetryCount;
    /**
     * Read once when the page is created, so a docType set in AppState later never reaches this
     * page's check request.
     */
    public String cardType = AppState.INSTANCE.docType;
    public View loadingView;
    public Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_ocr_result);
        loadingView = findViewById(R.id.identity_ocr_loading);
        retryButton = (Button) findViewById(R.id.identity_ocr_submit);
        retryButton.setOnClickListener(v -> retry());
        // Whether this is the PRO subclass picks both kinds: handler 4 and wrapper 5 for it,
        // handler 1 and wrapper 2 otherwise.
        handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, this instanceof IDCardResultProActivity ? 4 : 1));
        // The PRO scan page hands on what is left of the flow's two minutes.
        handler.sendEmptyMessageDelayed(1000, getIntent().getLongExtra("sdkMaxTimeout", 120000));
    }

    @Override
    protected void onDestroy() {
        // Drops every queued message and runnable, including the delayed 1000 and any results
        // still queued.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void retry() {
        // Disabling submit first blocks a second check until showError enables it again.
        retryButton.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        requestCheck();
    }

    // The check of the result: its verdict goes to TaskRunnable kind 0, a failed request to
    // reportOcrError, a timeout to 1003 and a refusal to 1001.
    void requestCheck() {
        DelegatingWrapper wrapper = new DelegatingWrapper(this, System.currentTimeMillis(), this instanceof IDCardResultProActivity ? 5 : 2);
        // Order matters: a timeout is tested before other errors, and code is read only when there
        // is no error.
        ServerClient.post("/check", (answer, code, error) -> {
            if (error instanceof SocketTimeoutException) {
                handler.sendEmptyMessage(1003);
            } else if (error != null) {
                wrapper.reportOcrError(error.getClass().getSimpleName(), error.toString());
            } else if ("OK".equals(code)) {
                handler.post(new TaskRunnable(answer.optString("status"), answer.optString("name"), wrapper, 0, false));
            } else {
                handler.obtainMessage(1001, code).sendToTarget();
            }
        }, "docType", cardType, "fields", IdentityOcrInfo.fields(AppState.INSTANCE.ocrInfo));
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    // the page stays usable after an error: the loading view hides and submit is enabled
    public void showError(String title, String message) {
        hideLoading();
        retryButton.setEnabled(true);
        ((TextView) findViewById(R.id.identity_ocr_error_title)).setText(title);
        ((TextView) findViewById(R.id.identity_ocr_error_message)).setText(message);
    }

    public void showErrorCode(String code) {
        showError(code, "");
    }

    public void finishWith(String status) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "ocrResultExit", "status", status);
        finish();
    }

    /**
     * Reports the code to AppState before finishing, unlike finishWith, which only logs the
     * status.
     */
    public static void exitWithCode(OcrActivity activity, String code) {
        AppState.INSTANCE.reportResult(code);
        activity.finish();
    }

    public void showAlert(String title, String message, String ok, String cancel, String code, Callback listener) {
        alert(this, title, message, ok, cancel, code, listener);
    }

    // OK goes to listener.onAction and cancel, when there is one, to onCancel.
    public static void alert(Activity activity, String title, String message, String ok, String cancel, String code, Callback listener) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "showAlert", "code", code);
        // Not cancelable, so the page waits for a button press, and with a null cancel only the OK
        // button appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(ok, (dialog, which) -> listener.onAction());
        if (cancel != null) {
            builder.setNegativeButton(cancel, (dialog, which) -> listener.onCancel());
        }
        builder.show();
    }
}
