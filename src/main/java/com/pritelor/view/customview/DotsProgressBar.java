/*
 * Draws DOT_COUNT circles centred in the view, the one at activeDot dark and the rest light.
 * start() posts the step runnable, which advances activeDot, redraws and posts itself again. That
 * single chain runs until stop() removes it, and the running flag keeps start() from posting a
 * second chain.
 */
package com.pritelor.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots of which one at a time is highlighted, moving on every STEP_MILLIS while started.
 */
public class DotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int activeDot = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three dots it goes 0, 1, 2, 0.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 6 * density;
    }

    public void start() {
        if (!running) {
            running = true;
            // The first step comes after one delay, so the starting dot stays lit for STEP_MILLIS.
            postDelayed(step, STEP_MILLIS);
        }
    }

    public void stop() {
        running = false;
        // activeDot keeps its value, so a later start() resumes from the same dot.
        removeCallbacks(step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Density 2.0 gives radius 8px and spacing 12px: 3×16 + 2×12 = 72px wide and 16px high,
        // plus padding.
        int width = (int) (DOT_COUNT * 2 * radius + (DOT_COUNT - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float totalWidth = DOT_COUNT * 2 * radius + (DOT_COUNT - 1) * spacing;
        float x = (getWidth() - totalWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == activeDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
