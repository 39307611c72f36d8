// Stand-in for the image loader's main-thread request dispatcher.
package dispatch;

import android.os.Handler;
import android.os.Looper;

import app.identity.handler.UiMessageHandler;

import com.bumptech.glide.RequestManager;

public final class RequestDispatcher {
    public final Handler handler = new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 8));
    public final RequestManager queue;

    public RequestDispatcher(RequestManager queue) {
        this.queue = queue;
    }

    public void dispatch(DispatchRequest request) {
        request.action.run();
    }
}
