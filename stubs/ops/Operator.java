// Stand-in for the camera library's async function.
package ops;

import future.Observable;

public interface Operator {
    Observable apply(Object input);
}
