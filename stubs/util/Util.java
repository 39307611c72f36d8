// Stand-in for the media library's binary search helpers.
package util;

import java.util.Arrays;

public final class Util {
    public static int binarySearchFloor(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            index = -index - 2;
        } else {
            while (index > 0 && array[index - 1] == value) {
                index--;
            }
            if (!inclusive) {
                index--;
            }
        }
        // The result is always clamped to zero, so a value below the first element gives 0 rather
        // than -1.
        return Math.max(index, 0);
    }
}
