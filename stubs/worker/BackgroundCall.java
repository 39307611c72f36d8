// Stand-in for the tasks library's call run in the background.
package worker;

public interface BackgroundCall {
    Object call() throws Exception;
}
