// Stand-in for the analytics library's persisted state over SharedPreferences.
package measurement;

import android.content.SharedPreferences;

public class PersistedState extends MeasurementComponent {
    public final Setting inBackground;
    public final Setting appInstanceIdPref;
    final Setting consent;

    public PersistedState(MeasurementRuntime runtime) {
        super(runtime);
        SharedPreferences prefs = runtime.context.getSharedPreferences("measurement_prefs", 0);
        inBackground = new Setting(prefs, "app_backgrounded");
        appInstanceIdPref = new Setting(prefs, "app_instance_id");
        consent = new Setting(prefs, "consent_settings");
    }

    public Setting getConsent() {
        return consent;
    }
}
