/*
 * Takes preview frames and drops them: onPreviewFrame does nothing, so a camera using it as its
 * callback hands frames to nothing else.
 */
package callbacks;

import android.hardware.Camera;

/**
 * A camera frame callback by kind. Kind 8 follows a capture: the preview goes on, but its frames
 * no longer reach the engine until the scan restarts.
 */
public class CaptureCallback implements Camera.PreviewCallback {
    public final int kind;

    public CaptureCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }
}
