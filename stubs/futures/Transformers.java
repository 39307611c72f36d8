// Stand-in for the camera library's future helpers.
package futures;

import future.Observable;

public final class Transformers {
    public static Observable wrap(Object value) {
        Observable future = new Observable();
        future.complete(value);
        return future;
    }
}
