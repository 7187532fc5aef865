package com.valrevio.picture;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a GIF and hands out its frames one after the other, looping (YTGifView). The decoding is
 * Glide's GIF decoder; read() takes the whole stream and closes it.
 */
public class GifDecoder {

    public static final int STATUS_OK = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK;
    public static final int STATUS_FORMAT_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_FORMAT_ERROR;
    public static final int STATUS_OPEN_ERROR = com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OPEN_ERROR;

    private final com.bumptech.glide.gifdecoder.GifDecoder decoder =
            new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                    // frames handed out stay with their holder
                }
            });
    private int status = STATUS_OPEN_ERROR;
    private Bitmap image;

    /**
     * Reads the GIF and decodes its first frame; answers the status (STATUS_OK when it could be read).
     */
    public int read(InputStream in) {
        if (in == null) {
            return status = STATUS_OPEN_ERROR;
        }
        try {
            status = decoder.read(in, in.available());
        } catch (IOException e) {
            status = STATUS_OPEN_ERROR;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more to read anyway
            }
        }
        if (status == STATUS_OK && decoder.getFrameCount() > 0) {
            decoder.advance();
            image = decoder.getNextFrame();
        }
        return status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The frame shown now (the first after read).
     */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Moves on to the next frame (after the last comes the first) and answers it; null when no GIF
     * was read.
     */
    public Bitmap nextBitmap() {
        if (status != STATUS_OK || decoder.getFrameCount() == 0) {
            return null;
        }
        decoder.advance();
        image = decoder.getNextFrame();
        return image;
    }

    /**
     * How long the frame shown now stays, in ms.
     */
    public int nextDelay() {
        return decoder.getNextDelay();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeigh() {
        return decoder.getHeight();
    }
}
