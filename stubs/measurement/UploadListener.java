// Stand-in for the analytics library's listener of the upload controller.
package measurement;

public class UploadListener {
    public UploadListener(MeasurementService service) {
    }
}
