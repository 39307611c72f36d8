// Stand-in for the analytics library's measurement service interface.
package measurement;

import android.os.RemoteException;

public interface MeasurementServiceApi {
    int VERSION = 242600;

    String getAppInstanceId(AppMetadata metadata) throws RemoteException;

    void reportUploadResult(AppMetadata metadata, UploadResult result) throws RemoteException;

    void reportAppMetadata(AppMetadata metadata) throws RemoteException;
}
