// Stand-in for the camera library's future that is cancelled on a timeout.
package future;

import app.dispatch.TaskDispatcher;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskFuture extends Observable {
    public TaskFuture withTimeout(ScheduledExecutorService scheduler, long timeoutMillis) {
        scheduler.schedule(new TaskDispatcher(this, 8), timeoutMillis, TimeUnit.MILLISECONDS);
        return this;
    }
}
