// Stand-in for the CircularFillableLoaders widget library: a circle filled from the bottom up to the
// percent given to setProgress.
package com.mikhaellopez.circularfillableloaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills a gray circle from the bottom with a flat blue band up to the clamped percent, without the
 * library's animated wave.
 */
public class CircularFillableLoaders extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.save();
        canvas.clipRect(0, cy + radius - 2 * radius * progress / 100f, getWidth(), getHeight());
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
    }
}
