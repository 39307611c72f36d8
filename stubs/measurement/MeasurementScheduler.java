// Stand-in for the analytics library's worker thread.
package measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class MeasurementScheduler {
    public final Handler handler;

    public MeasurementScheduler() {
        HandlerThread thread = new HandlerThread("Measurement Worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void checkOnWorkerThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
