// Stand-in for the tasks library's task helpers.
package common;

import android.os.Handler;

import app.tasks.TaskRunnable;

import completion.Result;

import dispatch.ResultSink;

import java.util.concurrent.Executor;

import tasks.PendingTask;

import worker.BackgroundCall;

public class TaskUtil {
    public static PendingTask forResult(Object value) {
        Result result = new Result();
        result.setResult(value);
        return result;
    }

    public static void callInBackground(Executor executor, BackgroundCall call, ResultSink sink, Handler handler) {
        TaskRunnable task = new TaskRunnable();
        task.first = call;
        task.second = sink;
        task.third = handler;
        executor.execute(task);
    }
}
