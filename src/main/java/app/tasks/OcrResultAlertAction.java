/*
 * Passes the page to IndexedListener with the fixed index 13, which selects that listener's
 * network-alert behaviour.
 */
package app.tasks;

import listeners.IndexedListener;

/**
 * The network alert of a result page, the same as IndexedListener 13: OK enables the submit button
 * again, cancel leaves with CODE_USER_BACK.
 */
public final class OcrResultAlertAction extends IndexedListener {
    public OcrResultAlertAction(OcrActivity activity, int kind) {
        super(activity, 13);
    }
}
