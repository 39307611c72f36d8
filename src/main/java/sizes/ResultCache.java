/*
 * Compares by width, then by height. 640x480 sorts before 640x720, which sorts before 800x600.
 */
package sizes;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes from the smallest to the largest, by width and then height.
 */
public class ResultCache implements Comparator<Camera.Size> {
    public ResultCache(int kind) {
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return a.width != b.width ? a.width - b.width : a.height - b.height;
    }
}
