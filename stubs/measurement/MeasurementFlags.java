// Stand-in for the analytics library's flag registry.
package measurement;

public class MeasurementFlags {
    public static final Flag SERVICE_SESSION = new Flag(false);
    public static final Flag SGTM_UPLOAD_ENABLED = new Flag(true);
    public static final Flag SGTM_UPLOAD_LATENCY = new Flag(5000L);
    public static final Flag UPLOAD_DELAY = new Flag(5000L);
    public static final Flag TRIGGER_URI_MAX_AGE = new Flag(1209600000L);
}
