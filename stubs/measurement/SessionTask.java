// Stand-in for the analytics library's periodic engagement task of the foreground session.
package measurement;

import android.os.SystemClock;

public class SessionTask implements Runnable {
    static final long PERIOD = 3600000L;
    final SessionTracker tracker;

    public SessionTask(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.timer.recordEngagement(SystemClock.elapsedRealtime(), false, false);
        tracker.runtime.scheduler.handler.postDelayed(this, PERIOD);
    }

    public void cancel() {
        tracker.runtime.scheduler.handler.removeCallbacks(this);
    }
}
