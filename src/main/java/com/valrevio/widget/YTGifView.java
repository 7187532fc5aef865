/*
 * Plays a GIF from a raw resource by drawing one decoded frame per onDraw, then taking the next
 * frame from GifDecoder. Playback is a redraw loop that keeps itself going: each draw posts the
 * next invalidate after the frame delay divided by delta. stopPlay ends the loop by clearing
 * playing. XML attributes can set the resource, the speed and whether it starts playing, and the
 * view is measured to the GIF's own size.
 */
package com.valrevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrevio.kdtk.R;
import com.valrevio.picture.GifDecoder;

public class YTGifView extends View {
    private Paint paint = new Paint();
    private GifDecoder gifDecoder;
    private Bitmap frame;
    /**
     * Checked only at the end of onDraw, so stopping takes effect after the current frame has been
     * drawn.
     */
    private boolean playing = true;
    // 播放速度，1为正常，比1大则加速
    private int delta = 1;

    public YTGifView(Context context) {
        this(context, null);
    }

    public YTGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获得自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.YTGifView);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.YTGifView_src) {
                int id = ta.getResourceId(R.styleable.YTGifView_src, 0);
                this.setImageRawId(id);
            } else if (attr == R.styleable.YTGifView_delay) {
                int idelta = ta.getInteger(R.styleable.YTGifView_delay, 1);
                // An XML value of 0 becomes 1, so the divisor from XML is never zero.
                this.setDelta(idelta == 0 ? 1 : idelta);
            } else if (attr == R.styleable.YTGifView_play) {
                if (ta.getBoolean(R.styleable.YTGifView_play, true)) {
                    this.startPlay();
                } else {
                    this.stopPlay();
                }
            }
        }
        ta.recycle();
    }

    public void stopPlay() {
        playing = false;
    }

    public void startPlay() {
        playing = true;
        postInvalidate();
    }

    /**
     * Replaces the decoder and takes its first image as the frame to draw; no layout or redraw is
     * requested here.
     */
    public void setImageRawId(int id) {
        gifDecoder = new GifDecoder();
        gifDecoder.read(getResources().openRawResource(id));
        frame = gifDecoder.getImage();
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored in favour of the GIF's size. With no GIF loaded
        // yet the view is measured as a plain View.
        setMeasuredDimension(measuredWidth(widthMeasureSpec), measuredHeight(heightMeasureSpec));
    }

    private int measuredWidth(int measureSpec) {
        return gifDecoder == null ? getDefaultSize(getSuggestedMinimumWidth(), measureSpec) : gifDecoder.getWidth();
    }

    private int measuredHeight(int measureSpec) {
        return gifDecoder == null ? getDefaultSize(getSuggestedMinimumHeight(), measureSpec) : gifDecoder.getHeigh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no GIF, nothing is drawn and no redraw is posted, so the loop stops until something
        // invalidates the view, such as startPlay.
        if (frame == null || gifDecoder == null) {
            return;
        }

        canvas.drawBitmap(frame, 0, 0, paint);
        // The next frame is decoded now and drawn on the following pass.
        frame = gifDecoder.nextBitmap();
        if (playing) {
            postInvalidateDelayed(gifDecoder.nextDelay() / delta);
        }
    }
}
