/*
 * Holds the page and, when run, only hides its loading view; it does not re-enable submit, which
 * showError does.
 */
package app.tasks;

/**
 * A step of OcrActivity on the UI thread; kind 1 hides the loading view after a failed request.
 */
public final class UiRunnable implements Runnable {
    public final OcrActivity activity;

    public UiRunnable(OcrActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
    }
}
