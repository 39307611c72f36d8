// Stand-in for the analytics library's config and flag lookup.
package measurement;

public class MeasurementConfig {
    public MeasurementProvider provider;
    public String serverUrl;

    public boolean hasServiceSession() {
        return isEnabled(null, MeasurementFlags.SERVICE_SESSION);
    }

    public boolean isEnabled(String packageName, Flag flag) {
        return (Boolean) flag.get(null);
    }

    public long getLong(String packageName, Flag flag) {
        return (Long) flag.get(null);
    }
}
