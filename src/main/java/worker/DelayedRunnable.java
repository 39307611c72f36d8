/*
 * Stops the worker thread and clears both statics under the class lock, so the next getHandler
 * call starts a fresh thread.
 */
package worker;

public final class DelayedRunnable implements Runnable {
    @Override
    public void run() {
        synchronized (WorkerHandlers.class) {
            if (WorkerHandlers.thread != null) {
                WorkerHandlers.thread.quitSafely();
            }
            WorkerHandlers.thread = null;
            WorkerHandlers.handler = null;
        }
    }
}
