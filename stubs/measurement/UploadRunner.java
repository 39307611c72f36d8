// Stand-in for the analytics library's runner that starts the upload controller's work.
package measurement;

public class UploadRunner {
    public final MeasurementService controller;

    public UploadRunner(MeasurementService controller) {
        this.controller = controller;
    }
}
