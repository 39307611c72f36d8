// Stand-in for the analytics library's utilities component.
package measurement;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.BundleReceiver;

public class MeasurementUtils extends MeasurementComponent {
    public MeasurementUtils(MeasurementRuntime runtime) {
        super(runtime);
    }

    // The bound service is the in-process one, so its version is the interface's.
    public int getServiceVersion() {
        return MeasurementServiceApi.VERSION;
    }

    public boolean usesServerUpload(String packageName, String serverUrl) {
        return !TextUtils.isEmpty(serverUrl);
    }

    // 1 when the platform has the attribution trigger API (Android 13 and up), else 2.
    public long getTriggerEligibility() {
        return Build.VERSION.SDK_INT >= 33 ? 1L : 2L;
    }

    public void sendString(String value, BundleReceiver receiver) {
        Bundle result = new Bundle();
        result.putString("r", value);
        receiver.send(result);
    }
}
