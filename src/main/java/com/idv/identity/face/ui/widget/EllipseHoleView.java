/*
 * Adds a progress arc drawn clockwise from the top around the inherited oval, sweeping 360 times
 * progress over max degrees: progress 25 of 100 sweeps 90. start clears pending steps, resets
 * progress to 0 and posts the TaskDispatcher step on its main-looper handler; stop removes
 * everything queued on that handler.
 */
package com.idv.identity.face.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import app.dispatch.TaskDispatcher;

/**
 * An oval hole with a progress arc around it. start() steps the progress to max over duration ms
 * (TaskDispatcher case 3).
 */
public class EllipseHoleView extends CircleHoleView implements Animatable {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int duration = 3000;
    int progress;
    int max = 100;
    // the TaskDispatcher case that steps this view
    int task = 3;

    public EllipseHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void start() {
        stop();
        setProgress(0);
        handler.post(new TaskDispatcher(this, task));
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isRunning() {
        // False both before the first step, at 0, and once progress reaches max.
        return progress > 0 && progress < max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent fills first, so the arc lies on top; it sets FILL again on each draw, undoing
        // the stroke style left here.
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLUE);
        canvas.drawArc(hole, -90, 360f * progress / max, false, paint);
    }
}
