// Stand-in for the media library's binary search helpers.
package W0;

import java.util.Arrays;

public final class I_2 {
    public static int f(long[] array, long value, boolean inclusive) {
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
        return Math.max(index, 0);
    }
}
