/*
 * Process-wide router. context must be set before route is called, and FLAG_ACTIVITY_NEW_TASK lets
 * a non-activity context start the screen.
 */
package session;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen by class name from code that holds no Context.
 */
public final class PageRouter {
    public static final PageRouter instance = new PageRouter();
    public Context context;

    public void route(String className) {
        context.startActivity(new Intent().setClassName(context, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
