/*
 * Builds a video as a zip in the app cache. Each FaceFrame is converted from NV21 to a bitmap,
 * compressed to JPEG and stored as entry i.jpg, and the frame rate goes in the zip comment. The
 * listener is called on the caller's thread only after the zip is closed. An I/O error throws
 * instead, and the listener is not called.
 */
package sdk;

import android.content.Context;
import android.graphics.Bitmap;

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
        // nanoTime makes the name differ between calls. Nothing here deletes the files.
        File file = new File(context.getCacheDir(), "video_" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.setComment("fps=" + fps);
            for (int i = 0; i < frames.size(); i++) {
                out.putNextEntry(new ZipEntry(i + ".jpg"));
                // The caller's width and height are used for every frame, not each frame's own
                // fields.
                out.write(toJpeg(((FaceFrame) frames.get(i)).data, width, height, options.quality));
            }
        }
        listener.onFinished(file.getPath(), null);
    }

    public static byte[] toJpeg(byte[] nv21, int width, int height, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        toBitmap(nv21, width, height).compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    // BT.601 NV21 (a Y plane, then interleaved V and U at half resolution) to ARGB
    public static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rows share chroma through y >> 1 and columns through x & ~1, so each V,U pair
                // serves a 2x2 block. With width 4, height 2 and pixel (3,1): 8 + 0 + 2 = 10.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                // Luma below 16 is floored to 0. The products are in units of 1/1024, which clamp
                // removes.
                int c = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
                // Each chroma pair holds V first, then U.
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                pixels[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static int clamp(int value) {
        // Limits the value to 0..262143, then shifts by 10 to give 0..255. For example, 300000
        // becomes 262143 and then 255, and -5 becomes 0.
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }
}
