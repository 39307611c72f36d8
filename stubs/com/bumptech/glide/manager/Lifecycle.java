// Stand-in for the image loader's lifecycle that request managers register with.
package com.bumptech.glide.manager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Lifecycle {
    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(Listener listener) {
        // Only stores the listener here, while the image loader's lifecycles also notify it at
        // once of their current state.
        listeners.add(listener);
    }

    public interface Listener {
    }
}
