// Stand-in for the camera library's logger.
package logging;

import android.util.Log;

public final class LogUtil {
    public static void error(String tag, String message, Throwable th) {
        Log.e(tag, message, th);
    }
}
