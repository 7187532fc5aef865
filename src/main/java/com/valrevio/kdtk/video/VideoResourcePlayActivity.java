/*
 * A full-screen activity that hosts a LessonPlayFragment in a black FrameLayout container built in
 * code. It keeps the screen on, lays out behind the system bars where the device supports it, adds
 * the fragment once with the intent extras as arguments, and attaches a delegate. While the
 * activity is resumed it listens for battery broadcasts and passes the level and scale to the
 * fragment. Back in landscape turns the screen to portrait before leaving.
 */
package com.valrevio.kdtk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.device.DeviceUtil;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.WindowUtil;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.video.VideoFragmentHelper;
import com.valrevio.zzm.lesson.fragment.LessonPlayFragment;

public class VideoResourcePlayActivity extends BaseActivity {

    private LessonPlayFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = createContainer();
        setContentView(frameLayout);
        // Set after setContentView so the container pads its content around the system bars.
        frameLayout.setFitsSystemWindows(true);
        keepScreenOn();

        if (DeviceUtil.supportsLayoutFullscreen()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        WindowUtil.initWindow((Context) this);
        // After recreation the restored fragment is found here, so a second one is not added.
        fragment = (LessonPlayFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new LessonPlayFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        // Runs on every create, including with a restored fragment, so the fragment always holds
        // the current activity's delegate.
        fragment.setDelegate(delegate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the
            // current battery state immediately.
            registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (FragmentTags.isPortrait(this)) {
            super.onBackPressed();
        } else {
            // The first back in landscape only rotates; a second back in portrait leaves through
            // super.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private FrameLayout createContainer() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        // The id lets the fragment be added to this container and found again by
        // R.id.fl_container.
        frameLayout.setId(R.id.fl_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(params);
        return frameLayout;
    }

    private void keepScreenOn() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private VideoFragmentHelper.LessonPlayDelegate delegate = new VideoFragmentHelper.LessonPlayDelegate() {

        @Override
        public void onPauseStateChanged(boolean isPause) {

        }

        @Override
        public void onBackClick() {
            // Routes the fragment's back button through the same rotate-or-leave logic.
            VideoResourcePlayActivity.this.onBackPressed();
        }


        @Override
        public LessonDTO getLesson() {
            return null;
        }

        @Override
        public ResourceDTO getResource() {
            return null;
        }
    };
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                if (fragment != null) {
                    // Level is converted to float. For example, level 45 and scale 100 are passed
                    // as 45.0f and 100; when an extra is absent, level defaults to 0 and scale to
                    // 100.
                    float level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    fragment.setBattery(level, scale);
                }
            }
        }
    };
}
