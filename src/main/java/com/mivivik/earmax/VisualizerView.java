/*
 * Keeps the last waveform passed to updateVisualizer. On each draw it joins every pair of
 * neighbouring samples with a line segment, and the segments together span the view's width.
 * Samples are recentred on zero, so a mid-scale value sits at half height.
 */
package com.mivivik.earmax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across the view.
 */
public class VisualizerView extends View {

    private final Paint paint = new Paint();
    /**
     * Stays null until the first update, and onDraw draws nothing until then.
     */
    private byte[] bytes;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 191, 165));
    }

    /**
     * Keeps the waveform, 8-bit unsigned samples centred on 128, and redraws the view.
     */
    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < 2) {
            return;
        }
        // Each of the n-1 segments takes four floats, the x and y of its start and of its end,
        // which is the layout drawLines reads.
        float[] points = new float[(bytes.length - 1) * 4];
        float halfHeight = getHeight() / 2f;
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = getWidth() * i / (float) (bytes.length - 1);
            // Adding 128 and casting back to byte makes the sample signed around zero. For
            // example, a byte of 7 becomes 135, which wraps to -121; on a 200-pixel-high view, y =
            // 100 + (-121)*100/128 ≈ 5.5, near the top.
            points[i * 4 + 1] = halfHeight + ((byte) (bytes[i] + 128)) * halfHeight / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = halfHeight + ((byte) (bytes[i + 1] + 128)) * halfHeight / 128;
        }
        canvas.drawLines(points, paint);
    }
}
