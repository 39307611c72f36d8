// Stand-in for the messaging library's received message.
package messaging;

import android.content.Context;
import android.content.Intent;

import app.tasks.TaskRunnable;

import java.util.concurrent.CountDownLatch;

public class MessageEnvelope {
    public final Intent intent;

    public MessageEnvelope(Intent intent) {
        this.intent = intent;
    }

    public CountDownLatch acknowledge(Context context) {
        CountDownLatch latch = new CountDownLatch(1);
        MessagingExecutors.callbackExecutor.execute(new TaskRunnable(context, this, latch, 15, false));
        return latch;
    }
}
