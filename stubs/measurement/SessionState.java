// Stand-in for the analytics library's in-process session state.
package measurement;

import java.util.concurrent.atomic.AtomicReference;

public class SessionState {
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
}
