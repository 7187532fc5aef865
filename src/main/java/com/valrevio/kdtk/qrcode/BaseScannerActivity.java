package com.valrevio.kdtk.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.image.QrDecoder;
import com.valrevio.kdtk.qrcode.camera.CameraHolder;
import com.valrevio.kdtk.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The scanner screen: the back camera's preview with the framing square, each preview frame read
 * for a QR code or bar code until one is found; a picture from the album can be read instead
 * ("相册"). A code found stops the scan and goes to onCodeDetected(text); a screen that takes the
 * code on goes to processScanResult(text), which hands it to onCodeScanned(text). Either hook
 * answering false means the code was not taken, and scanning goes on. restartScan() scans again
 * after a code was taken (e.g. when looking it up failed). A scanner started for a result closes
 * once a code was taken, with whatever result the screen set.
 */
public abstract class BaseScannerActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "BaseScannerActivity";

    protected static final int REQUEST_CAMERA_PERMISSION = 0x5301;
    protected static final int REQUEST_PICK_IMAGE = 0x5302;

    /**
     * The longest side a picture from the album is read at.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    private SurfaceView previewView;
    private ViewfinderView viewfinderView;
    private TextView tipView;
    private boolean hasSurface;
    private CameraHolder camera;
    private final QrDecoder decoder = new QrDecoder();

    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True while frames are read; false from a found code until restartScan().
     */
    private volatile boolean scanning = true;
    private boolean resumed;
    private boolean cameraPermissionDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decodeThread = new HandlerThread("scanner-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        setContentView(R.layout.activity_qr_scanner);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        tipView = (TextView) findViewById(R.id.tv_scan_tip);
        View albumButton = findViewById(R.id.option);
        albumButton.setVisibility(View.VISIBLE);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (hasSurface) {
            startCameraIfAllowed();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ---- the camera ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                startCameraIfAllowed();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void startCameraIfAllowed() {
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!cameraPermissionDenied) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface && resumed) {
                    openCamera();
                }
            } else {
                cameraPermissionDenied = true;
                showTip("没有相机权限，可从相册选择二维码图片");
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = CameraHolder.open(this, previewView.getHolder());
            camera.startPreview();
            viewfinderView.drawViewfinder();
            if (scanning) {
                requestFrame();
            }
        } catch (IOException e) {
            Logger.e(TAG, "camera unavailable", e);
            camera = null;
            showTip("无法打开相机，可从相册选择二维码图片");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null) {
            camera.requestPreviewFrame(previewCallback);
        }
    }

    private void showTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            final CameraHolder holder = camera;
            if (!scanning || holder == null || data == null || decodeHandler == null) {
                return;
            }
            final Camera.Size size = holder.getPreviewSize();
            if (size == null) {
                return;
            }
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decodeFrame(holder, data, size.width, size.height);
                }
            });
        }
    };

    /**
     * On the decoding thread: reads one preview frame; asks for the next one when it holds no code.
     */
    private void decodeFrame(CameraHolder holder, byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source;
        try {
            source = holder.buildLuminanceSource(data, width, height);
        } catch (IllegalArgumentException e) {
            source = null;
        }
        final Result result = source == null ? null : decoder.decode(source);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    handleDecode(result.getText());
                } else if (scanning) {
                    requestFrame();
                }
            }
        });
    }

    // ---- a picture from the album ----

    protected void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (android.content.ActivityNotFoundException e) {
            CustomToast.showToast("没有可以选择图片的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                decodeImage(loadImage(data.getData()));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap loadImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Logger.e(TAG, "reading picture failed", e);
            return null;
        } catch (SecurityException e) {
            Logger.e(TAG, "picture not readable", e);
            return null;
        }
    }

    /**
     * Reads the code in the picture as if the camera had seen it; a picture without one is told
     * and scanning goes on.
     */
    public void decodeImage(Bitmap bitmap) {
        String text = decoder.decodeText(bitmap);
        if (TextUtils.isEmpty(text)) {
            CustomToast.showToast("未发现二维码");
            restartScan();
            return;
        }
        scanning = true;
        handleDecode(text);
    }

    // ---- a code found ----

    private void handleDecode(String text) {
        if (!scanning) {
            return;
        }
        scanning = false;
        vibrate();
        if (!onCodeDetected(text)) {
            restartScan();
        }
    }

    private void vibrate() {
        if (checkCallingOrSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(150L);
        }
    }

    /**
     * Whether frames are being read (false from a found code until restartScan()).
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * Reads frames again, after a code was taken or turned down.
     */
    public void restartScan() {
        scanning = true;
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
        requestFrame();
    }

    /**
     * A code was found. The default takes it on to processScanResult(text); false: the code was not
     * taken and scanning goes on.
     */
    protected boolean onCodeDetected(String text) {
        processScanResult(text);
        return true;
    }

    /**
     * Takes a code on: an empty one is passed over, another goes to onCodeScanned(text). A scanner
     * started for a result then closes.
     */
    protected void processScanResult(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            restartScan();
            return;
        }
        if (!onCodeScanned(text.trim())) {
            restartScan();
            return;
        }
        if (getCallingActivity() != null) {
            finish();
        }
    }

    /**
     * What the screen does with a code; false: not taken, scanning goes on.
     */
    protected boolean onCodeScanned(String text) {
        return false;
    }
}
