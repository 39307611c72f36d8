// Stand-in for the analytics library's preconditions.
package validation;

import android.text.TextUtils;

public final class Validator {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            // Throws with no message here, unlike the library's check, which gives one.
            throw new NullPointerException();
        }
        return value;
    }

    public static String checkNotEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Empty string");
        }
        return value;
    }
}
