/*
 * Writes debug messages to logcat under the IdentityFace tag.
 */
package common;

import android.util.Log;

public final class FaceLog {
    public static void log(String message) {
        Log.d("IdentityFace", message);
    }
}
