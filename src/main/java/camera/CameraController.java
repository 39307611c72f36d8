/*
 * Wraps one android.hardware.Camera. open picks the front or back camera, sets a preview size near
 * 640x480 and a picture size matching its aspect ratio, records the preview size, then attaches
 * the surface and the callback and starts the preview. A callback set before open is stored and
 * applied when the camera opens. startPreview, stopPreview and release check for a camera, so they
 * do nothing before open or after release.
 */
package camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import app.identity.util.TaggedHolder;

import java.io.IOException;

/**
 * The legacy camera, front or back, with its preview and picture sizes chosen by TaggedHolder.
 */
public class CameraController implements CameraInterface {
    public final boolean front;
    public final int displayOrientation;
    public Camera camera;
    public int previewWidth;
    public int previewHeight;
    public Camera.PreviewCallback callback;

    public CameraController(boolean front, int displayOrientation) {
        this.front = front;
        this.displayOrientation = displayOrientation;
    }

    public void open(SurfaceHolder holder) throws IOException {
        camera = Camera.open(front ? TaggedHolder.findFrontFacingCamera() : TaggedHolder.findBackFacingCamera());
        Camera.Parameters params = camera.getParameters();
        Camera.Size preview = TaggedHolder.getInstance().chooseBestPreviewSize(640, 480, params.getSupportedPreviewSizes());
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
        }
        // Read back from params, so previewWidth and previewHeight hold the camera's default size
        // when chooseBestPreviewSize returns null.
        Camera.Size size = params.getPreviewSize();
        Camera.Size picture = TaggedHolder.pickPictureSize(params.getSupportedPictureSizes(), (float) size.width / size.height);
        params.setPictureSize(picture.width, picture.height);
        camera.setParameters(params);
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(callback);
        camera.startPreview();
    }

    public void setCallback(Camera.PreviewCallback callback) {
        this.callback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            // The callback is detached before release so no frame reaches it once the camera is
            // gone.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
}
