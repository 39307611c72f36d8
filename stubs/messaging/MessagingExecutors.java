// Stand-in for the messaging library's executors.
package messaging;

import java.util.concurrent.Executor;

public class MessagingExecutors {
    public static final Executor callbackExecutor = Runnable::run;
}
