// Stand-in for the analytics library's component base: its runtime, its thread and init checks.
package measurement;

public class MeasurementComponent {
    public final MeasurementRuntime runtime;
    public boolean initialized;

    public MeasurementComponent(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public void initialize() {
        initialized = true;
    }

    public void checkOnWorkerThread() {
        runtime.scheduler.checkOnWorkerThread();
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }
}
