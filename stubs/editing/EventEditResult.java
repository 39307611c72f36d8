// Stand-in for the event-editing engine's record of one run.
package editing;

import com.google.android.gms.internal.measurement.EesEvent;

import java.util.ArrayList;

public class EventEditResult {
    public EesEvent original;
    public EesEvent current;
    public ArrayList<EesEvent> created = new ArrayList<>();
}
