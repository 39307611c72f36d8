// Stand-in for the analytics library's log channel of one level.
package consent;

import android.util.Log;

public class EventWriter {
    final int priority;

    public EventWriter(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(priority, "Measurement", message);
    }

    public void logArg(Object arg, String message) {
        log(message + ": " + arg);
    }

    public void logArgs(Object first, String message, Object second) {
        log(message + ": " + first + ", " + second);
    }

    public void logThreeArgs(String message, Object first, Object second, Object third) {
        log(message + ": " + first + ", " + second + ", " + third);
    }
}
