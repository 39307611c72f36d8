// Stand-in for the camera library's sequential-executor worker state.
package executor;

public enum WorkerState {
    IDLE,
    QUEUED,
    RUNNING
}
