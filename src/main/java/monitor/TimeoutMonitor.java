/*
 * start clears the timed-out flag, drops everything pending on its main-thread handler and arms a
 * single TaskDispatcher of kind 5 after timeoutMs. isBusy reports whether it has fired.
 */
package monitor;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

/**
 * Watchdog of a face capture. Once it has fired, the session's timeout owns the outcome.
 */
public class TimeoutMonitor {
    public boolean timedOut;
    public int timeoutCount;
    final Handler handler = new Handler(Looper.getMainLooper());

    public void start(long timeoutMs) {
        timedOut = false;
        // Clearing first means a restart replaces the earlier timer instead of adding a second
        // one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new TaskDispatcher(this, 5), timeoutMs);
    }

    public boolean isBusy() {
        return timedOut;
    }
}
