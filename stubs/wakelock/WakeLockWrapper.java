// Stand-in for the analytics library's ref-counted wake lock with a timeout.
package wakelock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import app.dispatch.TaskDispatcher;

public class WakeLockWrapper {
    public final Object lock = new Object();
    public final String tag;
    public int refCount;
    final PowerManager.WakeLock wakeLock;

    public WakeLockWrapper(Context context, String tag) {
        this.tag = tag;
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.setReferenceCounted(false);
    }

    public void acquire(long timeout) {
        synchronized (lock) {
            if (refCount++ == 0) {
                wakeLock.acquire();
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new TaskDispatcher(this, 29), timeout);
    }

    public boolean isHeld() {
        synchronized (lock) {
            return refCount > 0;
        }
    }

    public void release() {
        synchronized (lock) {
            if (refCount > 0 && --refCount == 0) {
                wakeLock.release();
            }
        }
    }

    public void releaseAll() {
        synchronized (lock) {
            refCount = 0;
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
