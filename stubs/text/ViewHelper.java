// Stand-in for a library's TextView helper.
package text;

import android.widget.TextView;

public final class ViewHelper {
    public final TextView view;

    public ViewHelper(TextView view) {
        this.view = view;
    }
}
