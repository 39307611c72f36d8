// Stand-in for the analytics library's leveled logger.
package measurement;

import android.util.Log;

import consent.EventWriter;

public class MeasurementLogger {
    public final EventWriter error = new EventWriter(Log.ERROR);
    public final EventWriter warning = new EventWriter(Log.WARN);
    public final EventWriter info = new EventWriter(Log.INFO);
    public final EventWriter debug = new EventWriter(Log.DEBUG);
    public final EventWriter verbose = new EventWriter(Log.VERBOSE);
}
