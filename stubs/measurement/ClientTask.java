// Stand-in for the analytics library's client work on the worker: 0 connected, 1 idle timeout.
package measurement;

public class ClientTask implements Runnable {
    final MeasurementServiceClient client;
    final int kind;

    public ClientTask(MeasurementServiceClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            client.onConnected();
        } else {
            client.disconnect();
        }
    }
}
