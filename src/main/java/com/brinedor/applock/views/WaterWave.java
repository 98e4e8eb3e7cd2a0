/*
 * Draws water filling waterLevel/180 of the view's height from the bottom, its surface one sine
 * period across the width, clipped to a circle centered in the view. setWaterLevel clamps the
 * level and requests a redraw.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled to a share of the view's height, with a wave on its surface, inside the circle of
 * the battery gauge.
 */
public class WaterWave extends View {
    public static final int MAX_LEVEL = 180;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path circle = new Path();
    private int waterLevel = 0;

    public WaterWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x8066BBFF);
    }

    /** From 0 (empty) to 180 (full). */
    public void setWaterLevel(int waterLevel) {
        // Out-of-range input is clamped: 200 becomes 180, and -5 becomes 0.
        this.waterLevel = Math.max(0, Math.min(MAX_LEVEL, waterLevel));
        invalidate();
    }

    public int getWaterLevel() {
        return waterLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The surface's y: at height 360 and level 90 it is 180, half way up.
        float surface = height - height * waterLevel / (float) MAX_LEVEL;
        // Empty and full water stay flat; otherwise the wave rises and falls by height/40, which
        // is 9 px at height 360.
        float amplitude = waterLevel == 0 || waterLevel == MAX_LEVEL ? 0 : height / 40f;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // Math.max keeps the divisor nonzero when the width is 0.
            path.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, width)));
        }
        path.lineTo(width, height);
        path.close();
        circle.reset();
        circle.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawPath(path, paint);
    }
}
