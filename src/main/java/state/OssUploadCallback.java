/*
 * ResultListener for the final upload batch, tied to one FinalVerifyActivity and the batch's start
 * time. The outcome of each object is logged, and a failed face image has its key cleared in
 * AppState. When the batch ends, the time it took is logged. Then either the page gets message
 * 1004, or a /verify request is posted with the product code and every media key, and its answer
 * is turned into a page message.
 */
package state;

import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import upload.ResultListener;

/**
 * Hears the final upload. Once every object has arrived it asks the server for the verdict;
 * otherwise FinalVerifyActivity shows its network alert (1004).
 */
public final class OssUploadCallback implements ResultListener {
    public final FinalVerifyActivity activity;
    public final long startTime;

    public OssUploadCallback(FinalVerifyActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public boolean reportUpload(int index, String bucket, String object) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "OSS_UPLOAD_RES", "status", "success", "idx", String.valueOf(index), "fileName", object);
        // Always accepts, so every PUT that succeeded counts toward successCount.
        return true;
    }

    @Override
    public void reportUploadFailure(int index, String bucket, String object) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "OSS_UPLOAD_RES", "status", "error", "idx", String.valueOf(index), "fileName", object);
        // a failed image loses its key, so that case 14 queues it again
        switch (index) {
            // Indices 3, 4, 8 and 9 are face images. Any other failed index leaves AppState
            // unchanged.
            case 3 -> AppState.INSTANCE.faceImageKey = null;
            case 4 -> AppState.INSTANCE.backupFaceImageKey = null;
            case 8 -> AppState.INSTANCE.farFaceImageKey = null;
            case 9 -> AppState.INSTANCE.nearFaceImageKey = null;
            default -> {
            }
        }
    }

    @Override
    public void reportUploadFinish(int uploadCount, int successCount) {
        // Runs on the upload thread. timeCost is wall time since startTime, so a start at 1000 and
        // an end at 3500 logs 2500ms.
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "OSS_UPLOAD_END", "uploadCnt", String.valueOf(uploadCount), "successCnt", String.valueOf(successCount), "timeCost", (System.currentTimeMillis() - startTime) + "ms");
        // A single failed object is enough to skip verification.
        if (uploadCount != successCount) {
            activity.handler.sendEmptyMessage(1004);
            return;
        }
        // the verify request: 1003 passed, 1002 failed, 1001 refused, 1004 not reached
        AppState state = AppState.INSTANCE;
        ServerClient.post("/verify", (answer, code, error) -> {
            // ServerClient calls this on the main thread. Timeouts, connection failures and parse
            // errors all arrive here.
            if (error != null) {
                activity.handler.sendEmptyMessage(1004);
            } else if ("OK".equals(code)) {
                // A missing passed field reads as false, which reports 1002.
                activity.handler.sendEmptyMessage(answer.optBoolean("passed") ? 1003 : 1002);
            } else {
                // The refusal's code travels as the message's obj.
                activity.handler.obtainMessage(1001, code).sendToTarget();
            }
        }, "productCode", state.productCode, "faceImageKey", state.faceImageKey, "farFaceImageKey", state.farFaceImageKey,
                "nearFaceImageKey", state.nearFaceImageKey, "backupFaceImageKey", state.backupFaceImageKey,
                "verifyVideoKey", state.verifyVideoKey, "photinusVideoKey", state.photinusVideoKey);
    }
}
