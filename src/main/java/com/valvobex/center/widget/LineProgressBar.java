/*
 * Draws a horizontal progress line whose stroke thickness is the view height and whose length is
 * the progress percentage of the view width.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgressBar extends View {
    private Paint mPaint = new Paint();
    private float mProgress;
    /**
     * Defaults to 0, which is transparent, until setColor is called; a new color shows at the next
     * draw.
     */
    private int mColor;
    private int mMax;

    public LineProgressBar(Context context) {
        this(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed each draw, so the bar follows size changes.
        mMax = getWidth();
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getHeight());
        mPaint.setAntiAlias(true);
        // With width 400 and progress 25, the line runs from 0 to 100px along the vertical center.
        canvas.drawLine(0, getHeight() / 2f, mProgress/100 * mMax, getHeight() / 2f, mPaint);

    }

    public synchronized float getProgress() {
        return mProgress;
    }

    /**
     * Negative values throw, values above 100 are clamped to 100, and postInvalidate lets this be
     * called off the UI thread.
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress <= 100) {
            mProgress = progress;
            postInvalidate();
        }
    }
}
