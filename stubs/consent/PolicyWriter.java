// Stand-in for the analytics library's log bridge owner.
package consent;

import wrappers.Wrapper;

public class PolicyWriter extends Wrapper {
    public PolicyWriter(PolicyManager owner) {
        super(owner);
    }
}
