/*
 * A dialog whose button dismisses it. show(message) sets the message text, then shows the dialog.
 */
package nfc;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.tasks.R;

public final class NfcDialog extends Dialog {
    /**
     * layout must contain both identity_nfc_dialog_button and identity_nfc_dialog_message, or
     * findViewById returns null and the calls on it throw.
     */
    public NfcDialog(Context context, int layout) {
        super(context);
        setContentView(layout);
        findViewById(R.id.identity_nfc_dialog_button).setOnClickListener(v -> dismiss());
    }

    public void show(String message) {
        ((TextView) findViewById(R.id.identity_nfc_dialog_message)).setText(message);
        show();
    }
}
