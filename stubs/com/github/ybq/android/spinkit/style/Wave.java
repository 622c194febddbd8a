// Stand-in for SpinKit's Wave style: an animatable drawable of five bars that rise and fall in turn,
// for a ProgressBar to spin as its indeterminate drawable.
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class Wave extends Drawable implements Animatable {
    private static final int BARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public Wave() {
        paint.setColor(Color.rgb(21, 101, 192));
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width() / (BARS * 2f - 1);
        float phase = (Float) animator.getAnimatedValue();
        for (int i = 0; i < BARS; i++) {
            // Each bar is at full height once a cycle, a tenth of a cycle after the bar to its left.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * (phase - i / 10f)));
            float half = bounds.height() * scale / 2;
            float left = bounds.left + i * 2 * width;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + width, bounds.exactCenterY() + half, paint);
        }
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
