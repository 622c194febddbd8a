// Stand-in for circleprogress's ArcProgress widget: an open arc whose finished part is progress over max,
// in the given colours, with the percent in the middle and the bottom text under it.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;
    private String bottomText = "";

    /**
     * Ignores attrs, so values set in layout XML are lost in this stub; the library's ArcProgress
     * reads its arc attributes from them.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes any max here, including zero or a negative value; the library's ArcProgress keeps its
     * old max unless the new one is positive.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 90 + (360 - ARC_ANGLE) / 2;
        float finished = max > 0 ? ARC_ANGLE * progress / max : 0;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(oval, start + finished, ARC_ANGLE - finished, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(oval, start, finished, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 6f);
        canvas.drawText(Math.round(100 * finished / ARC_ANGLE) + "%", getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(getHeight() / 12f);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - stroke, paint);
    }
}
