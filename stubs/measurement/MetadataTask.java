// Stand-in for the analytics library's task that sends the app metadata to the service.
package measurement;

import android.os.RemoteException;

public class MetadataTask implements Runnable {
    final MeasurementServiceClient client;
    final AppMetadata metadata;

    public MetadataTask(MeasurementServiceClient client, AppMetadata metadata, int kind) {
        this.client = client;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        try {
            client.service.reportAppMetadata(metadata);
            client.resetTimeout();
        } catch (RemoteException e) {
            client.runtime.logger.error.logArg(e, "Failed to send app metadata to service");
        }
    }
}
