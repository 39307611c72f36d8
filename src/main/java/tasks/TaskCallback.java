/*
 * onFailure when a read gives up; onProgress with the read's progress.
 */
package tasks;

/**
 * The NFC read callback.
 */
public interface TaskCallback {
    void onFailure();

    void onProgress(int progress);
}
