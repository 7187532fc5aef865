package com.valrevio.kdtk.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.valrevio.base.tool.Logger;

import java.io.IOException;
import java.util.List;

/**
 * The back camera while a scanner screen shows it: opens it onto the preview surface, hands single
 * preview frames to the decoder and knows the framing rect, the square in the middle of the screen
 * the scanner's overlay (ViewfinderView) leaves clear and the decoder reads. One camera is open at
 * a time; get() is that one, or null while none is.
 */
public final class CameraHolder {

    private static final String TAG = "CameraHolder";

    private static CameraHolder current;

    private final Point screenSize;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;
    private boolean previewing;

    private CameraHolder(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The camera the scanner has open; null while none is.
     */
    public static synchronized CameraHolder get() {
        return current;
    }

    /**
     * Opens the back camera onto the surface. A camera already open is closed first.
     *
     * @throws IOException when there is no camera or it can't show on the surface
     */
    public static synchronized CameraHolder open(Context context, SurfaceHolder holder) throws IOException {
        if (current != null) {
            current.close();
        }
        CameraHolder cameraHolder = new CameraHolder(context);
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("the camera can't be opened", e);
        }
        if (camera == null) {
            throw new IOException("no back camera");
        }
        cameraHolder.camera = camera;
        try {
            cameraHolder.configure();
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            throw e;
        } catch (RuntimeException e) {
            camera.release();
            throw new IOException("the camera can't show its preview", e);
        }
        current = cameraHolder;
        return cameraHolder;
    }

    /**
     * Picks the preview size nearest to the screen's shape, with continuous focus where the
     * camera has it.
     */
    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        // The camera's sizes are landscape; the screen is held upright.
        int wantLong = Math.max(screenSize.x, screenSize.y);
        int wantShort = Math.min(screenSize.x, screenSize.y);
        if (sizes != null) {
            long bestScore = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                long score = Math.abs((long) size.width - wantLong) + Math.abs((long) size.height - wantShort);
                if (score < bestScore) {
                    bestScore = score;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Logger.w(TAG, "camera parameters refused: " + e);
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters set = camera.getParameters();
        previewSize = set == null ? best : set.getPreviewSize();
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame (NV21); the callback gets it once.
     */
    public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * Lets the camera go; get() is null afterwards.
     */
    public void close() {
        synchronized (CameraHolder.class) {
            stopPreview();
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (current == this) {
                current = null;
            }
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * The square on screen the decoder reads: 5/8 of the screen's width, centred, a little above
     * the middle.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int side = Math.min(screenSize.x, screenSize.y) * 5 / 8;
            int left = (screenSize.x - side) / 2;
            int top = (screenSize.y - side) * 2 / 5;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rect in the coordinates of a preview frame (width x height, landscape, as the
     * camera delivers it while the screen is upright).
     */
    public Rect getFramingRectInPreview(int width, int height) {
        Rect onScreen = getFramingRect();
        // Turned by 90 degrees: the screen's y runs along the frame's x, the screen's x against
        // the frame's y.
        float scaleX = width / (float) Math.max(1, screenSize.y);
        float scaleY = height / (float) Math.max(1, screenSize.x);
        Rect rect = new Rect((int) (onScreen.top * scaleX), (int) ((screenSize.x - onScreen.right) * scaleY),
                (int) (onScreen.bottom * scaleX), (int) ((screenSize.x - onScreen.left) * scaleY));
        if (!rect.intersect(0, 0, width, height)) {
            rect.set(0, 0, width, height);
        }
        return rect;
    }

    /**
     * The part of a preview frame inside the framing rect, as the decoder reads it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview(width, height);
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(),
                false);
    }
}
