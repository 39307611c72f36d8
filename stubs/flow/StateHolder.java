// Stand-in for the coroutine library's mutable state flow.
package flow;

import java.util.concurrent.atomic.AtomicReference;

import symbols.Symbols;

public final class StateHolder {
    final AtomicReference state;

    public StateHolder(Object initial) {
        state = new AtomicReference(initial == null ? Symbols.NULL : initial);
    }

    public Object getValue() {
        Object value = state.get();
        return value == Symbols.NULL ? null : value;
    }

    // Callers pass null as Symbols.NULL.
    public boolean compareAndSet(Object expect, Object update) {
        // Compares by identity here, while the coroutine library's state flow compares expect by
        // equals.
        return state.compareAndSet(expect, update);
    }
}
