package camera;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface CameraInterface {
    void open(SurfaceHolder holder) throws IOException;

    void startPreview();

    void stopPreview();

    void release();
}
