/*
 * Helpers that prepare uploads: object names, JPEG bytes from a bitmap, and a file's raw bytes.
 */
package sdk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class UploadUtils {
    public static String buildObjectName(String prefix, String name, String extension) {
        // With prefix a/, name face and extension jpg, this gives a/face_ followed by the current
        // milliseconds and .jpg. Two calls in the same millisecond give the same name.
        return prefix + name + "_" + System.currentTimeMillis() + "." + extension;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90. The whole JPEG is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // null when the file can't be read; the upload of it then fails
    public static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }
}
