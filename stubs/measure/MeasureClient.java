// Stand-in for the services library's client that drops its listener once a task succeeds.
package measure;

import app.identity.util.TaggedHolder;

import com.google.android.gms.internal.measurement.ListenerState;

import internal.ValueBox;

import source.Request;

import tasks.PendingTask;

public class MeasureClient {
    public final ListenerState state = new ListenerState();

    public void register(MeasureReporter reporter, Object listener) {
        Request key = new Request();
        ValueBox box = new ValueBox();
        box.value = key;
        reporter.listeners.put(key, listener);
        synchronized (state) {
            state.pending = true;
            state.request = box;
            state.reporter = reporter;
        }
    }

    public void removeOnSuccess(PendingTask task) {
        task.addSuccessListener(new TaggedHolder(this, 20));
    }
}
