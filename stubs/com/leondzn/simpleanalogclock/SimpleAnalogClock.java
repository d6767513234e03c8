// Replacement for the SimpleAnalogClock library view (com.leondzn:simpleanalogclock): a face and
// hour, minute and second hands drawn at the time given to setTime.
package com.leondzn.simpleanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleAnalogClock extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // grey shows on both the light and the dark widget background when no tint is set
    private int faceTint = Color.GRAY;
    private int hourTint = Color.GRAY;
    private int minuteTint = Color.GRAY;
    private int secondTint = Color.RED;
    private int hour, minute, second;

    public SimpleAnalogClock(Context context) {
        this(context, null);
    }

    public SimpleAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFaceTint(int color) {
        faceTint = color;
        invalidate();
    }

    public void setHourTint(int color) {
        hourTint = color;
        invalidate();
    }

    public void setMinuteTint(int color) {
        minuteTint = color;
        invalidate();
    }

    public void setSecondTint(int color) {
        secondTint = color;
        invalidate();
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        if (r <= 0)
            return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        // face: a ring with twelve hour marks
        paint.setColor(faceTint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 20f);
        canvas.drawCircle(cx, cy, r - r / 40f, paint);
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30);
            canvas.drawLine(cx + (float) Math.sin(a) * r * 0.82f, cy - (float) Math.cos(a) * r * 0.82f,
                    cx + (float) Math.sin(a) * r * 0.92f, cy - (float) Math.cos(a) * r * 0.92f, paint);
        }

        // hands: degrees clockwise from twelve
        drawHand(canvas, cx, cy, r * 0.5f, r / 10f, hourTint, (hour % 12) * 30f + minute * 0.5f);
        drawHand(canvas, cx, cy, r * 0.72f, r / 14f, minuteTint, minute * 6f + second * 0.1f);
        drawHand(canvas, cx, cy, r * 0.8f, r / 30f, secondTint, second * 6f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r / 16f, paint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float length, float width, int color, float degrees) {
        double a = Math.toRadians(degrees);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
    }
}
