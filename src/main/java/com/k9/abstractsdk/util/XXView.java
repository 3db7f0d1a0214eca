/*
 * Custom view that draws a grey X from corner to corner, inset on every side, with a round-capped
 * stroke whose size in dp is fixed in the constructor.
 */
package com.k9.abstractsdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class XXView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int   dp2, dp10;

    public XXView(Context context) {
        this(context, null);
    }

    public XXView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XXView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dp2 = DisplayUtil.dip2px(context, 2);
        // Derived from the rounded 2dp pixel value, so the inset is exactly five stroke widths
        // rather than a separately rounded 10dp.
        dp10 = 5 * dp2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        paint.setColor(Color.parseColor("#a8a8a8"));
        paint.setStrokeWidth(dp2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The two diagonals start at the inset top-left and top-right points. A view narrower than
        // twice the inset makes them cross over.
        canvas.drawLine(dp10, dp10, width - dp10, height - dp10, paint);
        canvas.drawLine(width - dp10, dp10, dp10, height - dp10, paint);
    }
}
