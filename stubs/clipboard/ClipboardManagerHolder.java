// Stand-in for a library's holder of weakly tracked objects, reaped when they are collected.
package clipboard;

import app.dispatch.TaskDispatcher;

import java.lang.ref.ReferenceQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import refs.TrackedReference;

public final class ClipboardManagerHolder {
    public final ReferenceQueue referenceQueue = new ReferenceQueue();
    public final Set<TrackedReference> tracked = ConcurrentHashMap.newKeySet();

    public ClipboardManagerHolder() {
        Thread reaper = new Thread(new TaskDispatcher(this, 21), "reference-reaper");
        reaper.setDaemon(true);
        reaper.start();
    }

    public void onReferenceCleared(TrackedReference reference) {
        tracked.remove(reference);
    }
}
