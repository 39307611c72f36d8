/*
 * Writes debug-level messages to Logcat under the IdentityCamera tag.
 */
package camera;

import android.util.Log;

public final class AppLog {
    public static void log(String message) {
        Log.d("IdentityCamera", message);
    }
}
