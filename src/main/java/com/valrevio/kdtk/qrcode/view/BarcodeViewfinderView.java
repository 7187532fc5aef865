/*
 * A viewfinder variant that keeps the parent's mask, corners and hint but draws a fixed bar across
 * the middle of the frame instead of the moving scan line. Because this override never schedules
 * postInvalidateDelayed, nothing redraws the view on a timer.
 */
package com.valrevio.kdtk.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.valrevio.kdtk.util.DensityUtil;

public class BarcodeViewfinderView extends ViewfinderView
{

    public BarcodeViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void drawHint(Canvas canvas, Rect rect)
    {
        int dp5 = DensityUtil.dp2px(getResources(), 5);
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
            .getDisplayMetrics()));
        canvas.drawText("将二维码/条形码放入框内", rect.centerX(), rect.bottom + dp5 * 5, paint);
        canvas.drawText("即可自动扫描", rect.centerX(), rect.bottom + dp5 * 10, paint);
    }

    @Override
    protected void drawScanLine(Canvas canvas, Rect rect)
    {
        // The paint still has the white colour set by drawHint, which onDraw runs just before
        // this. Example: with dp4 = 8px the bar is inset 32px from each side and runs from 2px
        // above the frame's middle to 2px below it.
        int dp4 = DensityUtil.dp2px(getResources(), 4);
        canvas.drawRect(rect.left + dp4 * 4, rect.top + rect.height() / 2 - dp4 / 4, rect.right
            - dp4 * 4, rect.top + rect.height() / 2 + dp4 / 4, paint);
    }
}
