// Stand-in for the tasks library's task.
package tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class PendingTask {
    private final ArrayList<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private Object result;
    private Exception error;

    public void addCompleteListener(Executor executor, Runnable listener) {
        whenDone(() -> executor.execute(listener));
    }

    /**
     * Success listeners run synchronously on the thread that adds them or completes the task, not
     * on the main thread as in the tasks library.
     */
    public void addSuccessListener(TaskListener listener) {
        whenDone(() -> {
            if (error == null) {
                listener.onSuccess(result);
            }
        });
    }

    private void whenDone(Runnable action) {
        synchronized (this) {
            if (!done) {
                waiting.add(action);
                return;
            }
        }
        action.run();
    }

    protected void complete(Object value, Exception e) {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            result = value;
            error = e;
        }
        for (Runnable action : waiting) {
            action.run();
        }
    }
}
