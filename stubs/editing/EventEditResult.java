// Stand-in for the event-editing engine's record of one run.
package editing;

import java.util.ArrayList;

public class EventEditResult {
    public Object original;
    public Object current;
    public ArrayList created = new ArrayList();
}
