// Stand-in for the event-editing engine of one app.
package com.google.android.gms.internal.measurement;

import editing.EventEditResult;

import java.util.HashMap;
import java.util.Map;

public class D_2 {
    public final EventEditResult c = new EventEditResult();
    // event name -> params the edit sets (a null value removes the param)
    final Map<String, Map<String, Object>> edits;
    // event name -> name of the event created beside it, with the edited params
    final Map<String, String> creates;

    public D_2(Map<String, Map<String, Object>> edits, Map<String, String> creates) {
        this.edits = edits;
        this.creates = creates;
    }

    // Applies the rules to event; false when no rule names it.
    public boolean a(b_2 event) throws P_2 {
        c.original = event;
        c.current = event;
        c.created.clear();
        Map<String, Object> edit = edits.get(event.a);
        String created = creates.get(event.a);
        if (edit != null) {
            HashMap<String, Object> params = new HashMap<>(event.c);
            for (Map.Entry<String, Object> entry : edit.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    params.remove(entry.getKey());
                } else if (value instanceof String || value instanceof Long || value instanceof Double) {
                    params.put(entry.getKey(), value);
                } else {
                    throw new P_2("Unsupported value for " + entry.getKey());
                }
            }
            c.current = new b_2(event.a, event.b, params);
        }
        if (created != null) {
            c.created.add(new b_2(created, event.b, ((b_2) c.current).c));
        }
        return edit != null || created != null;
    }
}
