// Stand-in for the camera library's sequential executor.
package executor;

import app.dispatch.TaskDispatcher;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final Executor delegate;
    public final Runnable worker = new TaskDispatcher(this, 7);
    public WorkerState workerState = WorkerState.IDLE;
    public long workerRunCount;

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    // Queues the task and starts the worker unless it is already queued or running.
    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            if (workerState != WorkerState.IDLE) {
                return;
            }
            workerState = WorkerState.QUEUED;
        }
        delegate.execute(worker);
    }
}
