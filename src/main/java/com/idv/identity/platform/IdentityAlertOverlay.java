/*
 * Builds its four views in code, stacked vertically in the order title, message, confirm, cancel.
 * Setters fill the texts, and setButtonType chooses one or two buttons.
 */
package com.idv.identity.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import guide.PolicyListener;

/**
 * An alert inside the layout: title, message, confirm and (with two buttons) cancel. A button
 * hides the overlay and tells the listener.
 */
public class IdentityAlertOverlay extends LinearLayout {
    final TextView title;
    final TextView message;
    final Button confirm;
    final Button cancel;
    /**
     * Must be set through setCommAlertOverlayListener before either button is clicked, since the
     * click handlers call it without a null check.
     */
    PolicyListener listener;

    public IdentityAlertOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(title = new TextView(context));
        addView(message = new TextView(context));
        addView(confirm = new Button(context));
        addView(cancel = new Button(context));
        confirm.setOnClickListener(v -> {
            // The overlay hides before the listener runs, so the listener may show it again.
            setVisibility(GONE);
            listener.confirm();
        });
        cancel.setOnClickListener(v -> {
            setVisibility(GONE);
            listener.onCancel();
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setMessageText(String text) {
        message.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    public void setButtonType(boolean twoButtons) {
        // false hides cancel with GONE, so it takes no space and confirm is the only choice.
        cancel.setVisibility(twoButtons ? VISIBLE : GONE);
    }

    public void setCommAlertOverlayListener(PolicyListener listener) {
        this.listener = listener;
    }
}
