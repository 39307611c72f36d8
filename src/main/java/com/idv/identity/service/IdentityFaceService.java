/*
 * One process-wide instance ties callers to the face algorithm. setup adds the caller's callback
 * and posts a TaskRunnable of kind 4 to the shared worker thread. configAndLoadModel stores the
 * config and tells every registered callback that the model has loaded. onComplete sends each
 * result to the main thread as a TaskDispatcher.
 */
package com.idv.identity.service;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;
import app.tasks.TaskRunnable;

import com.idv.identity.base.algorithm.IdentityAlgConfig;

import facedata.FaceCallback;

import worker.WorkerHandlers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The face algorithm's service. The algorithm is native code that is not here: the service keeps
 * the config and the registered callbacks, and fans its completion out to them.
 */
public class IdentityFaceService {
    private static final IdentityFaceService INSTANCE = new IdentityFaceService();
    /**
     * Copy-on-write, so a callback can be added while another thread is looping over the list, and
     * iteration never throws ConcurrentModificationException. Every setup call adds one,
     * duplicates included, and this class never removes any.
     */
    public final List<FaceCallback> identityFaceCallbacks = new CopyOnWriteArrayList<>();
    public IdentityAlgConfig config;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IdentityFaceService getInstance() {
        return INSTANCE;
    }

    // Registers the callback and loads the model with the config on the worker
    public void setup(FaceCallback callback, IdentityAlgConfig config) {
        identityFaceCallbacks.add(callback);
        WorkerHandlers.getHandler().post(new TaskRunnable(config, this, this, 4, false));
    }

    public void configAndLoadModel(IdentityAlgConfig config, IdentityFaceService service) {
        this.config = config;
        // Loops over the callbacks of the service passed in, not of this one. Each call notifies
        // every registered callback once.
        for (FaceCallback callback : service.identityFaceCallbacks) {
            callback.onModelLoaded();
        }
    }

    public void onComplete(int index, Map params) {
        // Posted to the main looper, so onComplete may be called from any thread.
        mainHandler.post(new TaskDispatcher(this, index, params));
    }
}
