/*
 * Draws a rectangle over the whole view and an oval with even-odd fill, so the oval is left
 * unpainted and whatever lies below shows through. The oval is recomputed on every draw from the
 * current size and hole dimensions, so a change to those appears only after the view redraws.
 */
package com.idv.identity.face.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the view with mBgColor, leaving a centred hole of holeCircleWidth x holeCircleHeight.
 */
public class CircleHoleView extends View {
    public float holeCircleWidth;
    public float holeCircleHeight;
    public int mBgColor;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A field so that EllipseHoleView can draw its arc on the same oval.
     */
    final RectF hole = new RectF();

    public CircleHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        hole.set(cx - holeCircleWidth / 2, cy - holeCircleHeight / 2, cx + holeCircleWidth / 2, cy + holeCircleHeight / 2);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addOval(hole, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBgColor);
        canvas.drawPath(path, paint);
    }
}
