// Stand-in for the analytics library's upload session component.
package measurement;

public class UploadSession extends UploadComponent {
    public UploadSession(MeasurementService service) {
        super(service);
    }
}
