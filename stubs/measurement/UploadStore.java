// Stand-in for the analytics library's upload store component.
package measurement;

public class UploadStore extends UploadComponent {
    public UploadStore(MeasurementService service) {
        super(service);
    }
}
