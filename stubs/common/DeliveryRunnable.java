// Stand-in for the tasks library's runnable that hands a result to its sink.
package common;

import dispatch.ResultSink;

public class DeliveryRunnable implements Runnable {
    private final ResultSink sink;
    private final Object result;

    public DeliveryRunnable(ResultSink sink, Object result, int kind) {
        this.sink = sink;
        this.result = result;
    }

    @Override
    public void run() {
        sink.onResult(result);
    }
}
