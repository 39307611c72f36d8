// Stand-in for the analytics library's job service callback.
package measurement;

import android.app.job.JobParameters;

public interface JobServiceCallback {
    void onJobFinished(JobParameters params);
}
