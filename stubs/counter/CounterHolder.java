// Stand-in for the services library's telemetry logger, which rolls its last-sent time back on failure.
package counter;

import app.media.reader.DelegatingWrapper;

import java.util.concurrent.atomic.AtomicLong;

import listeners.Seekable;

public final class CounterHolder {
    public final AtomicLong counter = new AtomicLong(-1L);

    public Seekable send(long now) {
        return new DelegatingWrapper(this, this.counter.getAndSet(now), 8);
    }
}
