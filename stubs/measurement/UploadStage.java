// Stand-in for the analytics library's upload stage component.
package measurement;

public class UploadStage extends UploadComponent {
    public UploadStage(MeasurementService service, int stage) {
        super(service);
    }
}
