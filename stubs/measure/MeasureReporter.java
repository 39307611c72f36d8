// Stand-in for the services library's API that takes listener removals.
package measure;

import java.util.ArrayList;

import source.Request;

public class MeasureReporter {
    public final ArrayList<Request> removed = new ArrayList<>();

    public void report(Request key, int method) {
        removed.add(key);
    }
}
