// Stand-in for the services library's client that drops its listener once a task succeeds.
package measure;

import app.identity.util.TaggedHolder;

import com.google.android.gms.internal.measurement.K1_2;

import tasks.PendingTask;

public class MeasureClient {
    public final K1_2 state = new K1_2();

    public void removeOnSuccess(PendingTask task) {
        task.addSuccessListener(new TaggedHolder(this, 20));
    }
}
