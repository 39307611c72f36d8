// Stand-in for the event-editing engine's event value.
package com.google.android.gms.internal.measurement;

import java.util.Map;

public class EesEvent {
    public final String name;
    public final long timestampMillis;
    public final Map<String, Object> params;

    public EesEvent(String name, long timestampMillis, Map<String, Object> params) {
        this.name = name;
        this.timestampMillis = timestampMillis;
        this.params = params;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EesEvent && name.equals(((EesEvent) obj).name) && timestampMillis == ((EesEvent) obj).timestampMillis && params.equals(((EesEvent) obj).params);
    }
}
