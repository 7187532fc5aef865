/*
 * Keeps a draggable floating action menu in a separate TYPE_PHONE window, added when the service
 * is created and removed when it is destroyed. Screen tracking starts first, then the window is
 * built. The screenshot button has ScreenShot save the screen and opens BugImgEditActivity on the
 * saved file; the upload button opens BugReportActivity and posts BugReportStartEvent, which an
 * open edit screen answers by saving its edit and posting BugImgSavedEvent to the report screen.
 * Touches on the layout drag the window by recomputing its offsets on each move and on release.
 */
package com.valrevio.bugreporter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.EventBus;

/**
 * BugReport悬浮窗
 */
public class BugReporterViewService extends Service {

    private static final String TAG = "FloatViewService";

    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;

    /**
     * mTouchStartX and mTouchStartY hold the touch point inside the view at ACTION_DOWN; x and y
     * hold the latest raw screen position, with y shifted up by 25 pixels.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton screenShotButton;
    private FloatingActionButton uploadButton;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        // The screens are followed from here on, so a screenshot knows the one on top.
        ScreenShot.startTracking();
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {

        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);

        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // FLAG_NOT_FOCUSABLE keeps key input, such as back, going to the window underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());

        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.layout_bug_reporter_view, null);
        // The window exists from here on; mFloatLayout being non-null is what onDestroy checks
        // before removing it.
        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        fabMenu = (FloatingActionsMenu) mFloatLayout.findViewById(R.id.club_home_fa_settings);
        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                x = event.getRawX();
                y = event.getRawY() - 25;
                Log.i("currP", "currX" + x + "====currY" + y);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        Log.i("startP", "startX" + mTouchStartX + "====startY" + mTouchStartY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();
                        break;
                    case MotionEvent.ACTION_UP:
                        updateViewPosition();
                        // Zeroed on release; each gesture starts with ACTION_DOWN, which sets the
                        // offsets afresh.
                        mTouchStartX = mTouchStartY = 0;
                        break;
                }
                // Returning true for ACTION_DOWN is what makes the view receive the following move
                // and up events of the drag.
                return true;
            }
        });

        screenShotButton = (FloatingActionButton) mFloatLayout.findViewById(R.id.btn_screen_hot);
        uploadButton = (FloatingActionButton) mFloatLayout.findViewById(R.id.btn_upload_bug);


        screenShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.collapse();
                ScreenShot screenShot = new ScreenShot();
                // Each click makes a new ScreenShot; on success the saved path goes to
                // BugImgEditActivity as the file_path extra, on failure the report text is shown
                // as a toast.
                screenShot.saveScreenShotImg(new ScreenShot.ScreenShotCallback() {

                    @Override
                    public void success(String filePath) {
                        Intent intent = new Intent(BugReporterViewService.this, BugImgEditActivity.class);
                        intent.putExtra("file_path", filePath);
                        // A service has no activity task of its own, so NEW_TASK is required to
                        // start an activity from here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void fail(String report) {
                        Toast.makeText(BugReporterViewService.this, report, Toast.LENGTH_SHORT).show();
                    }

                });
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.collapse();
                Intent intent = new Intent(BugReporterViewService.this, BugReportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Posted right after the start request; an open BugImgEditActivity waits one
                // second before saving and posting BugImgSavedEvent, which BugReportActivity
                // receives once registered in its onCreate.
                EventBus.postEvent(new BugReportStartEvent());
            }
        });
    }

    private void updateViewPosition() {
        // Gravity is RIGHT, so the window's x offset counts leftward from the right edge: it is the
        // screen width less the view's left position and its width.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: screen width 1080, x 900, touch start 50 and view width 200 give 1080 - 850 -
        // 200 = 30 pixels from the right edge.
        wmParams.x = (int) (screenWidth - (x - mTouchStartX) - mFloatLayout.getWidth());
        // Example: y 500 (already less 25) and touch start 40 give 460 pixels from the top.
        wmParams.y = (int) (y - mTouchStartY);
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }

}
