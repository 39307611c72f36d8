// Stand-in for the analytics library's went-to-background event.
package measurement;

import session.SessionTimer;

public class BackgroundTask {
    public final SessionTimer listener;
    public final long elapsedTime;
    public final long timestamp;

    public BackgroundTask(SessionTimer listener, long elapsedTime, long timestamp) {
        this.listener = listener;
        this.elapsedTime = elapsedTime;
        this.timestamp = timestamp;
    }
}
