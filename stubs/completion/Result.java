// Stand-in for the tasks library's completion source.
package completion;

import tasks.PendingTask;

public class Result extends PendingTask {
    public void setResult(Object value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }
}
