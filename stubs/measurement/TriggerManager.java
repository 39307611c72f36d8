// Stand-in for the analytics library's trigger registration component.
package measurement;

public class TriggerManager extends MeasurementComponent {
    public volatile TriggerObserver observer;

    public TriggerManager(MeasurementRuntime runtime) {
        super(runtime);
    }
}
