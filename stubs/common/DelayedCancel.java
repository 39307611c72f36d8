// Stand-in for the camera library's cancel listener of a handler-scheduled task.
package common;

public final class DelayedCancel {
    public final Object task;
    public final Object handler;

    public DelayedCancel(Object task, Object handler) {
        this.task = task;
        this.handler = handler;
    }
}
