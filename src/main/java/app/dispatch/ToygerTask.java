/*
 * Wraps a ToygerSession and, when run, passes itself as the target to TaskDispatcher case 0 on the
 * calling thread.
 */
package app.dispatch;

/**
 * A step of a face session; kind 0 makes the verify video (TaskDispatcher case 0).
 */
public final class ToygerTask implements Runnable {
    public final ToygerSession session;

    public ToygerTask(ToygerSession session, int kind) {
        this.session = session;
    }

    @Override
    public void run() {
        new TaskDispatcher(this, 0).run();
    }
}
