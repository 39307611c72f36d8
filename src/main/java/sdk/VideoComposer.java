package sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import encoder.VideoOptions;

import facedata.FaceFrame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes saved frames as the JPEG entries of a .zip video and reports its path.
 */
public final class VideoComposer {
    public interface Listener {
        void onFinished(Object path, Object error);
    }

    public static void compose(Context context, ArrayList frames, int fps, int width, int height, VideoOptions options, Listener listener) throws IOException {
        File file = new File(context.getCacheDir(), "video_" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.setComment("fps=" + fps);
            for (int i = 0; i < frames.size(); i++) {
                out.putNextEntry(new ZipEntry(i + ".jpg"));
                out.write(toJpeg(((FaceFrame) frames.get(i)).data, width, height, options.quality));
            }
        }
        listener.onFinished(file.getPath(), null);
    }

    public static byte[] toJpeg(byte[] nv21, int width, int height, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), quality, out);
        return out.toByteArray();
    }
}
