package state;

import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;

import upload.ResultListener;

/**
 * Hears the final upload and tells FinalVerifyActivity: 1003 when every object arrived, 1004
 * otherwise.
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
        return true;
    }

    @Override
    public void reportUploadFailure(int index, String bucket, String object) {
        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "OSS_UPLOAD_RES", "status", "error", "idx", String.valueOf(index), "fileName", object);
        // a failed image loses its key, so that case 14 queues it again
        switch (index) {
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
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "OSS_UPLOAD_END", "uploadCnt", String.valueOf(uploadCount), "successCnt", String.valueOf(successCount), "timeCost", (System.currentTimeMillis() - startTime) + "ms");
        activity.handler.sendEmptyMessage(uploadCount == successCount ? 1003 : 1004);
    }
}
