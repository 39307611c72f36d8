/*
 * Sizes the hole to the view minus 8 px, so the 8 px ring fits inside: a 200x200 view gets a
 * 192x192 hole.
 */
package com.idv.identity.face.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A progress ring filling the view (TaskDispatcher case 4).
 */
public class RoundProgressBar extends EllipseHoleView {
    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        task = 4;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        holeCircleWidth = w - 8;
        holeCircleHeight = h - 8;
    }
}
