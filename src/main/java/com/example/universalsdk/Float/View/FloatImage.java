/*
 * Draws the float ball image and, when flagged, a red dot in its top-right corner. showCorner and
 * hideCorner flip the flag and invalidate, so onDraw repaints.
 */
package com.example.universalsdk.Float.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 悬浮球，右上角可显示红点角标
 */
public class FloatImage extends ImageView {

    //是否显示角标
    private boolean isShowCorner = false;
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatImage(Context context) {
        super(context);
        cornerPaint.setColor(Color.RED);
    }

    public void showCorner() {
        isShowCorner = true;
        invalidate();
    }

    public void hideCorner() {
        isShowCorner = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowCorner) {
            // The radius is a tenth of the width. For example, a width of 100 gives radius 10 and
            // center (90, 10), so the dot touches the top and right edges.
            float radius = getWidth() / 10f;
            canvas.drawCircle(getWidth() - radius, radius, radius, cornerPaint);
        }
    }
}
