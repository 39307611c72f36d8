// Stand-in for the analytics library's base of the upload controller's components, counted by the controller.
package measurement;

public class UploadComponent extends MeasurementComponent {
    final MeasurementService service;

    UploadComponent(MeasurementService service) {
        super(service.runtime);
        this.service = service;
        service.componentsExpected++;
    }

    @Override
    public void initialize() {
        super.initialize();
        service.componentsInitialized++;
    }
}
