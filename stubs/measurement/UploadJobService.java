// Stand-in for the analytics library's job service that runs a scheduled batch upload.
package measurement;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.identity.util.TaggedHolder;
import app.tasks.TaskRunnable;

public class UploadJobService extends JobService implements JobServiceCallback {
    @Override
    public boolean onStartJob(JobParameters params) {
        MeasurementRuntime runtime = MeasurementRuntime.getInstance(this);
        runtime.scheduler.post(new TaskRunnable(new TaggedHolder(this, 0), runtime.logger, params, 13, false));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onJobFinished(JobParameters params) {
        jobFinished(params, false);
    }
}
