// Stand-in for a library's weak reference tracked by its holder until it is cleared.
package refs;

import clipboard.ClipboardManagerHolder;

import java.lang.ref.WeakReference;

public final class TrackedReference extends WeakReference {
    public TrackedReference(ClipboardManagerHolder holder, Object referent) {
        super(referent, holder.referenceQueue);
        holder.tracked.add(this);
    }
}
