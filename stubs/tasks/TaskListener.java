// Stand-in for the tasks library's success listener.
package tasks;

public interface TaskListener {
    void onSuccess(Object result);
}
