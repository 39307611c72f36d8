// Stand-in for the analytics library's converter between events and the editing engine's values.
package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.EesEvent;

import java.util.HashMap;
import java.util.Map;

public class EventConverter {
    // Nested bundles become nested maps.
    public static HashMap toMap(Bundle bundle, boolean nested) {
        HashMap<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                map.put(key, toMap((Bundle) value, true));
            } else if (value != null) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static EventData toEventData(EesEvent event) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : event.params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(entry.getKey(), (Double) value);
            } else if (value != null) {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        String name = EventNames.translate(event.name, EventNames.publicNames, EventNames.internalNames);
        return new EventData(name == null ? event.name : name, new EventParams(bundle), "app", event.timestampMillis);
    }
}
