/*
 * Writes debug and info messages to logcat under the Identity tag.
 */
package logging;

import android.util.Log;

public final class DebugLog {
    public static void debug(String message) {
        Log.d("Identity", message);
    }

    public static void info(String message) {
        Log.i("Identity", message);
    }
}
