// Stand-in for the camera library's task scheduled on a Handler.
package executor;

import android.os.Handler;

import app.dispatch.TaskDispatcher;

import common.DelayedCancel;

import future.TaskFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class ScheduledTask implements Runnable {
    public final AtomicReference completer = new AtomicReference();
    public final Callable callable;

    public ScheduledTask(Callable callable) {
        this.callable = callable;
    }

    // Cancelling the returned future removes the task from the handler.
    public static TaskFuture schedule(Handler handler, Callable callable, long delayMillis) {
        ScheduledTask task = new ScheduledTask(callable);
        TaskFuture future = new TaskFuture();
        task.completer.set(future);
        Runnable cancel = new TaskDispatcher(new DelayedCancel(task, handler), 6);
        future.whenComplete((value, error) -> {
            if (future.isCancelled()) {
                cancel.run();
            }
        });
        handler.postDelayed(task, delayMillis);
        return future;
    }

    @Override
    public void run() {
        TaskFuture future = (TaskFuture) completer.getAndSet(null);
        if (future != null) {
            try {
                future.complete(callable.call());
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }
    }
}
