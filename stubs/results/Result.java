// Stand-in for the image loader's pooled decode job.
package results;

import pool.Pool;

import session.Session;

public final class Result {
    public final Session session;
    public final Pool pool;

    public Result(Session session, Pool pool) {
        this.session = session;
        this.pool = pool;
    }
}
