/*
 * OssUploader calls these methods on its upload thread. reportUpload's return decides whether the
 * object counts toward successCount.
 */
package upload;

/**
 * Told of each uploaded object by its index, and once when the whole batch is done.
 */
public interface ResultListener {
    boolean reportUpload(int index, String bucket, String object);

    void reportUploadFailure(int index, String bucket, String object);

    void reportUploadFinish(int uploadCount, int successCount);
}
