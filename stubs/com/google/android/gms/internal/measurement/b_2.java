// Stand-in for the event-editing engine's event value.
package com.google.android.gms.internal.measurement;

import java.util.Map;

public class b_2 {
    public final String a;
    public final long b;
    public final Map<String, Object> c;

    public b_2(String name, long timestampMillis, Map<String, Object> params) {
        a = name;
        b = timestampMillis;
        c = params;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof b_2 && a.equals(((b_2) obj).a) && b == ((b_2) obj).b && c.equals(((b_2) obj).c);
    }
}
