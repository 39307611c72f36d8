// Stand-in for the image loader's request manager.
package com.bumptech.glide;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

import com.bumptech.glide.manager.Lifecycle;

import dispatch.DispatchRequest;

public class RequestManager implements Lifecycle.Listener {
    public final Lifecycle lifecycle;

    // Off the main thread the registration is posted to it.
    public RequestManager(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            lifecycle.addListener(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new TaskDispatcher(this, 19));
        }
    }

    public void retry(DispatchRequest request) {
        request.action.run();
    }
}
