// Stand-in for the messaging library's listener that opens a latch when a task completes.
package tasks;

import java.util.concurrent.CountDownLatch;

public class LatchListener implements Runnable {
    private final CountDownLatch latch;

    public LatchListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
