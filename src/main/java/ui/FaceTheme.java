/*
 * Resolves colour resources through the context it was built with. current holds a shared instance
 * once it is set.
 */
package ui;

import android.content.Context;

public class FaceTheme {
    public static FaceTheme current;
    final Context context;

    public FaceTheme(Context context) {
        this.context = context;
    }

    public int getFaceBGColor(int colorRes) {
        return context.getColor(colorRes);
    }
}
