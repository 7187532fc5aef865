/*
 * Draws the scanner overlay over the camera preview, using the framing rectangle from
 * CameraHolder. Each onDraw dims the area outside the frame, draws corner brackets, puts two hint
 * lines below the frame and draws a scan line that moves down the frame. drawScanLine schedules
 * the next redraw of the frame area, which drives the animation. All steps share one paint, so
 * each sets the colour and transfer mode it needs, and the order in onDraw decides what state each
 * step inherits.
 */
package com.valrevio.kdtk.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.valrevio.kdtk.qrcode.camera.CameraHolder;
import com.valrevio.kdtk.util.DensityUtil;

public class ViewfinderView extends View
{
    protected Paint paint = new Paint();

    protected Paint gradientPaint = new Paint();

    /**
     * drawMask uses this XOR mode to cut the frame out of the dark overlay.
     */
    protected PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);

    /**
     * The scan line's vertical position in view pixels. It is kept between frames so the line
     * moves scanStep pixels on each draw.
     */
    protected float scanLineY = 0;

    private float scanStep = 5;

    private long frameInterval = 10;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // With no camera or framing rect nothing is drawn and no redraw is scheduled, so the
        // animation stops until something invalidates the view again.
        if (CameraHolder.get() == null)
        {
            return;
        }
        Rect frame = CameraHolder.get().getFramingRect();
        if (frame == null)
        {
            return;
        }
        drawMask(canvas, frame);
        drawCorners(canvas, frame);
        drawHint(canvas, frame);
        drawScanLine(canvas, frame);
    }

    protected void drawHint(Canvas canvas, Rect frame)
    {
        int dp5 = DensityUtil.dp2px(getResources(), 5);
        // This clears any transfer mode left on the shared paint. The two baselines sit 25dp and
        // 50dp below the frame's bottom edge.
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources()
            .getDisplayMetrics()));
        canvas.drawText("将二维码/条形码放入框内", frame.centerX(), frame.bottom + dp5 * 5, paint);
        canvas.drawText("即可自动扫描", frame.centerX(), frame.bottom + dp5 * 10, paint);
    }

    protected void drawScanLine(Canvas canvas, Rect frame)
    {
        // Example: frame top 300, bottom 800. The first step gives 5, which is above the top, so
        // the line resets to 300. The next draws give 305, 310 and so on, until a value past 800
        // resets it to the top.
        scanLineY += scanStep;
        if (scanLineY < frame.top || scanLineY > frame.bottom)
        {
            scanLineY = frame.top;
        } else
        {
            // A vertical gradient from fully transparent at the frame top to half-alpha blue at
            // the line, filling the part of the frame already swept.
            LinearGradient lg =
                new LinearGradient(frame.left, frame.top, frame.left, scanLineY, 0x0000a0e9, 0x7f00a0e9,
                    Shader.TileMode.MIRROR);
            gradientPaint.setShader(lg);
            canvas.drawRect(frame.left, frame.top, frame.right, scanLineY, gradientPaint);
        }
        paint.setColor(0xff00a0e9);
        paint.setStrokeWidth(5f);
        canvas.drawLine(frame.left, scanLineY, frame.right, scanLineY, paint);

        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(frameInterval, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * The brackets are 16dp long and 2dp thick. For example, dp4 = 8px gives 32px arms that are
     * 4px wide, two at each corner.
     */
    protected void drawCorners(Canvas canvas, Rect frame)
    {
        int dp4 = DensityUtil.dp2px(getResources(), 4);
        int wline = dp4 * 4;
        int hline = dp4 / 2;
        paint.setXfermode(null);
        paint.setColor(0xff00a0e9);
        canvas.drawRect(frame.left, frame.top, frame.left + wline, frame.top + hline, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + hline, frame.top + wline, paint);
        canvas.drawRect(frame.right - wline, frame.top, frame.right, frame.top + hline, paint);
        canvas.drawRect(frame.right - hline, frame.top, frame.right, frame.top + wline, paint);
        canvas.drawRect(frame.left, frame.bottom - hline, frame.left + wline, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - wline, frame.left + hline, frame.bottom, paint);
        canvas.drawRect(frame.right - wline, frame.bottom - hline, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - hline, frame.bottom - wline, frame.right, frame.bottom, paint);
    }

    protected void drawMask(Canvas canvas, Rect frame)
    {
        // The frame is filled with opaque black first, so the XOR fill over the whole view that
        // follows combines with it inside the frame and is drawn plainly outside it. The XOR mode
        // stays on the paint until a later step resets it.
        paint.setColor(0xff000000);
        canvas.drawRect(frame, paint);

        paint.setXfermode(xferMode);
        paint.setColor(0xb3000000);
        // 只画一个全屏上减了中间方形的半透明罩罩子就好了
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * Invalidates the whole view, unlike the scan line, which redraws only the frame area.
     */
    public void drawViewfinder()
    {
        invalidate();
    }

    public void drawResultBitmap(Bitmap barcode) {}

    public void addPossibleResultPoint(ResultPoint point)
    {

    }
}
