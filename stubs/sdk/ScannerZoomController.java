// Stand-in for the code scanner's auto-zoom controller.
package sdk;

import android.util.Log;

import app.dispatch.TaskDispatcher;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScannerZoomController {
    public static final Logger LOG = new Logger();
    public final Object lock = new Object();
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Config config = new Config();
    public final ScheduledExecutorService scheduler;
    // 2 while the preview runs
    public int state = 2;
    public Future zoomFuture;
    public float zoomRatio = 1.0f;
    public long lastZoomTime;

    public ScannerZoomController(ScheduledExecutorService scheduler, long resetThreshold) {
        this.scheduler = scheduler;
        this.config.resetThreshold = resetThreshold;
    }

    public long getIdleTime() {
        return System.currentTimeMillis() - lastZoomTime;
    }

    // Zooming in starts the periodic reset check; 1x stops it.
    public void setZoom(float ratio, ScannerEvent event, Runnable onApplied) {
        synchronized (lock) {
            zoomRatio = ratio;
            lastZoomTime = System.currentTimeMillis();
            if (ratio > 1.0f && zoomFuture == null) {
                long period = config.resetThreshold;
                zoomFuture = scheduler.scheduleWithFixedDelay(new TaskDispatcher(this, 15), period, period, TimeUnit.MILLISECONDS);
            } else if (ratio <= 1.0f && zoomFuture != null) {
                zoomFuture.cancel(false);
                zoomFuture = null;
            }
        }
    }

    public static final class Config {
        public long resetThreshold;
    }

    public static final class Logger {
        public void debug(String message) {
            Log.d("ScannerZoom", message);
        }
    }
}
