// Stand-in for the analytics library's batch uploader, run as a job after a minimum latency.
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class BatchUploader {
    final MeasurementRuntime runtime;

    public BatchUploader(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public void schedule(long latency) {
        Context context = runtime.context;
        JobInfo job = new JobInfo.Builder(119, new ComponentName(context, UploadJobService.class)).setMinimumLatency(latency).setOverrideDeadline(latency * 2).build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
