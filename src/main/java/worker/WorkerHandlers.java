/*
 * getHandler starts one named HandlerThread on first use and returns its handler. Once
 * DelayedRunnable has cleared them, the next call creates a new thread and handler.
 */
package worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The handler of a worker thread, started when first asked for. timeoutTask ends the thread once
 * it has waited its delay without being re-armed.
 */
public final class WorkerHandlers {
    public static final DelayedRunnable timeoutTask = new DelayedRunnable();
    static HandlerThread thread;
    static Handler handler;

    /**
     * Synchronized on the class, the same lock DelayedRunnable takes, so a shutdown and a first
     * request can't interleave.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            thread = new HandlerThread("identity-worker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
