// Stand-in for the analytics library's binder of the measurement service: its calls run on the service's worker.
package measurement;

import android.os.Binder;

import app.tasks.TaskRunnable;

public class ServiceBinder extends Binder implements MeasurementServiceApi {
    public final MeasurementService service;

    public ServiceBinder(MeasurementService service) {
        this.service = service;
    }

    @Override
    public String getAppInstanceId(AppMetadata metadata) {
        return service.getAppInstanceId(metadata.packageName);
    }

    @Override
    public void reportUploadResult(AppMetadata metadata, UploadResult result) {
        service.worker().post(new TaskRunnable(this, metadata, result, 9, false));
    }

    // The service keeps no app metadata of its own.
    @Override
    public void reportAppMetadata(AppMetadata metadata) {
    }

    public void setConditionalProperty(ConditionalProperty property, AppMetadata metadata) {
        service.worker().post(new TaskRunnable(property, metadata, this, 5, false));
    }

    public void logEvent(EventData event, AppMetadata metadata) {
        service.worker().post(new TaskRunnable(event, metadata, this, 6, false));
    }

    public void logEventForApp(EventData event, String appId) {
        service.worker().post(new TaskRunnable(this, event, appId));
    }

    public void setUserAttribute(UserAttribute attribute, AppMetadata metadata) {
        service.worker().post(new TaskRunnable(attribute, metadata, this, 8, false));
    }
}
