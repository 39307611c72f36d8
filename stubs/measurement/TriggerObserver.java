// Stand-in for the analytics library's running trigger observer.
package measurement;

public class TriggerObserver {
    public volatile boolean stopped;

    public void stop() {
        stopped = true;
    }
}
