// Stand-in for the analytics library's engagement timer.
package session;

import android.os.SystemClock;

public class SessionTimer {
    public final Object tracker;
    public final Object task;
    public long lastTime = SystemClock.elapsedRealtime();
    public long engagementTime;

    public SessionTimer(Object tracker, Object task) {
        this.tracker = tracker;
        this.task = task;
    }

    public void recordEngagement(long elapsedRealtime, boolean force, boolean sessionEnd) {
        engagementTime += elapsedRealtime - lastTime;
        lastTime = elapsedRealtime;
    }
}
