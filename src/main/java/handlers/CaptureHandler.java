/*
 * Behaves exactly as CaptureCallback of the same kind; only the type differs.
 */
package handlers;

import callbacks.CaptureCallback;

/**
 * The PRO scan page's capture callback; the same kinds as CaptureCallback.
 */
public final class CaptureHandler extends CaptureCallback {
    public CaptureHandler(int kind) {
        super(kind);
    }
}
