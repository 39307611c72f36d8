// Stand-in for the image loader's object pool.
package pool;

import source.Provider;

public final class Pool {
    public Provider factory;

    public Object acquire() {
        return factory.create();
    }
}
