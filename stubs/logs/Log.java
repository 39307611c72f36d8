// Stand-in for the media library's log wrapper.
package logs;

public final class Log {
    public static void error(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
}
