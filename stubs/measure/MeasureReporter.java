// Stand-in for the services library's API that takes listener removals.
package measure;

import source.Request;

public class MeasureReporter {
    public void report(Request key, int method) {
    }
}
