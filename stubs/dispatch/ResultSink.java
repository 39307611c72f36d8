// Stand-in for the tasks library's receiver of a background call's result.
package dispatch;

public interface ResultSink {
    void onResult(Object result);
}
