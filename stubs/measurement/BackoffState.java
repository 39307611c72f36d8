// Stand-in for the analytics library's backoff of one upload server.
package measurement;

public class BackoffState {
    public int attempts = 1;
    public long nextRetryTime;

    public BackoffState(MeasurementService service) {
        nextRetryTime = computeNextRetryTime();
    }

    // One minute, doubled per attempt up to 64 minutes.
    public long computeNextRetryTime() {
        return System.currentTimeMillis() + (60000L << Math.min(attempts - 1, 6));
    }
}
