// Stand-in for the analytics library's log writers that the log bridge picks by level.
package consent;

import android.util.Log;

public class PolicyConfig {
    public final EventWriter levelOneWriter = new EventWriter(Log.VERBOSE);
    public final EventWriter levelTwoWriter = new EventWriter(Log.ERROR);
    public final EventWriter levelTwoServiceWriter = new EventWriter(Log.ERROR);
    public final EventWriter levelTwoRemoteWriter = new EventWriter(Log.ERROR);
    public final EventWriter levelFourWriter = new EventWriter(Log.INFO);
    public final EventWriter levelFiveWriter = new EventWriter(Log.WARN);
    public final EventWriter levelFiveServiceWriter = new EventWriter(Log.WARN);
    public final EventWriter levelFiveRemoteWriter = new EventWriter(Log.WARN);
    public final EventWriter defaultWriter = new EventWriter(Log.DEBUG);
}
