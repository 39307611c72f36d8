// Stand-in for the services library's client that drops its listener once a task succeeds.
package measure;

import app.identity.util.TaggedHolder;

import com.google.android.gms.internal.measurement.K1_2;

import internal.ValueBox;

import source.Request;

import tasks.PendingTask;

public class MeasureClient {
    public final K1_2 state = new K1_2();

    public void register(MeasureReporter reporter, Object listener) {
        Request key = new Request();
        ValueBox box = new ValueBox();
        box.value = key;
        reporter.listeners.put(key, listener);
        synchronized (state) {
            state.b = true;
            state.c = box;
            state.d = reporter;
        }
    }

    public void removeOnSuccess(PendingTask task) {
        task.addSuccessListener(new TaggedHolder(this, 20));
    }
}
