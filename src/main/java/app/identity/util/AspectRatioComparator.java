/*
 * Sorting sizes with it puts the closest ratio first: for ratio 4/3, 640x480 (difference 0) comes
 * before 1280x720 (about 0.44).
 */
package app.identity.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by how close their width/height is to the ratio, the narrower first on a tie.
 */
public class AspectRatioComparator implements Comparator<Camera.Size> {
    final float ratio;

    public AspectRatioComparator(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        int c = Float.compare(Math.abs((float) a.width / a.height - ratio), Math.abs((float) b.width / b.height - ratio));
        return c != 0 ? c : a.width - b.width;
    }
}
