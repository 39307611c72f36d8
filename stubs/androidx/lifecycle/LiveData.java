// Stand-in for the lifecycle library's LiveData.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

public class LiveData {
    public static final Object NOT_SET = new Object();
    public final Object mDataLock = new Object();
    public final Runnable mPostValueRunnable = new TaskDispatcher(this, 17);
    public volatile Object mPendingData = NOT_SET;
    public volatile Object mData = NOT_SET;

    // Values posted before the main thread takes the pending one replace it.
    public void postValue(Object value) {
        boolean postTask;
        synchronized (mDataLock) {
            postTask = mPendingData == NOT_SET;
            mPendingData = value;
        }
        if (postTask) {
            new Handler(Looper.getMainLooper()).post(mPostValueRunnable);
        }
    }

    /**
     * This stub only stores the value; LiveData also requires the main thread and notifies
     * observers.
     */
    public void setValue(Object value) {
        mData = value;
    }
}
