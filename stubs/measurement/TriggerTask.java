// Stand-in for the analytics library's trigger thread; kind 3 starts a new observer.
package measurement;

public class TriggerTask implements Runnable {
    final TriggerManager manager;

    public TriggerTask(TriggerManager manager, int kind) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.observer = new TriggerObserver();
    }
}
