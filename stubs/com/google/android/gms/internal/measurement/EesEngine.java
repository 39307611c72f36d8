// Stand-in for the event-editing engine of one app.
package com.google.android.gms.internal.measurement;

import editing.EventEditResult;

import java.util.HashMap;
import java.util.Map;

public class EesEngine {
    public final EventEditResult result = new EventEditResult();
    // event name -> params the edit sets (a null value removes the param)
    final Map<String, Map<String, Object>> edits;
    // event name -> name of the event created beside it, with the edited params
    final Map<String, String> creates;

    public EesEngine(Map<String, Map<String, Object>> edits, Map<String, String> creates) {
        this.edits = edits;
        this.creates = creates;
    }

    // Applies the rules to event; false when no rule names it.
    public boolean apply(EesEvent event) throws EesException {
        result.original = event;
        result.current = event;
        result.created.clear();
        Map<String, Object> edit = edits.get(event.name);
        String created = creates.get(event.name);
        if (edit != null) {
            HashMap<String, Object> params = new HashMap<>(event.params);
            for (Map.Entry<String, Object> entry : edit.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    params.remove(entry.getKey());
                } else if (value instanceof String || value instanceof Long || value instanceof Double) {
                    params.put(entry.getKey(), value);
                } else {
                    throw new EesException("Unsupported value for " + entry.getKey());
                }
            }
            result.current = new EesEvent(event.name, event.timestampMillis, params);
        }
        if (created != null) {
            result.created.add(new EesEvent(created, event.timestampMillis, result.current.params));
        }
        return edit != null || created != null;
    }
}
