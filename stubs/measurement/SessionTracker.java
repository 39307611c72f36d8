// Stand-in for the analytics library's session and engagement tracker.
package measurement;

import android.os.SystemClock;

import app.dispatch.TaskDispatcher;

import session.SessionTimer;

public class SessionTracker extends MeasurementComponent {
    public boolean backgrounded;
    public final SessionTimer timer = new SessionTimer(this, new SessionTask(this));

    public SessionTracker(MeasurementRuntime runtime) {
        super(runtime);
        runtime.scheduler.handler.postDelayed((SessionTask) timer.task, SessionTask.PERIOD);
    }

    public void onActivitiesStopped() {
        runtime.scheduler.post(new TaskDispatcher(new BackgroundTask(timer, SystemClock.elapsedRealtime(), System.currentTimeMillis()), 25));
    }
}
