// Stand-in for the services library's API that takes listener removals.
package measure;

import java.util.concurrent.ConcurrentHashMap;

import source.Request;

public class MeasureReporter {
    public final ConcurrentHashMap<Request, Object> listeners = new ConcurrentHashMap<>();

    public void report(Request key, int method) {
        listeners.remove(key);
    }
}
