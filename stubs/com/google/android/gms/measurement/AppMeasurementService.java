// Stand-in for the analytics library's measurement service, which the client binds in this process.
package com.google.android.gms.measurement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.ServiceBinder;

import startup.StartupOptions;

public class AppMeasurementService extends Service {
    MeasurementService service;

    @Override
    public void onCreate() {
        service = new MeasurementService(MeasurementRuntime.getInstance(this));
        service.start(new StartupOptions());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(service);
    }
}
