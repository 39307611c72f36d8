// Stand-in for the camera library's resolution info value.
package camera;

import android.graphics.Rect;
import android.util.Size;

import java.util.Objects;

public final class SizeRect {
    public final Size size;
    public final Rect cropRect;
    public final int rotation;

    public SizeRect(Size size, Rect cropRect, int rotation) {
        this.size = size;
        this.cropRect = cropRect;
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SizeRect)) {
            return false;
        }
        SizeRect other = (SizeRect) obj;
        return size.equals(other.size) && cropRect.equals(other.cropRect) && rotation == other.rotation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, cropRect, rotation);
    }

    @Override
    public String toString() {
        return "SizeRect{size=" + size + ", cropRect=" + cropRect + ", rotation=" + rotation + "}";
    }
}
