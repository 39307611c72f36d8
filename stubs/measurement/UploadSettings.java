// Stand-in for the analytics library's service-side settings.
package measurement;

import prefs.LongSetting;

public class UploadSettings extends UploadComponent {
    public LongSetting firstRunTime;

    public UploadSettings(MeasurementService service) {
        super(service);
    }

    @Override
    public void initialize() {
        firstRunTime = new LongSetting(runtime.context.getSharedPreferences("measurement_service", 0), "first_run_time");
        super.initialize();
    }
}
