/*
 * Full-screen host activity for a VideoAd's window. onCreate takes the ad from the static
 * currentAd, moves its window into a new root layout and sets orientation from the controller's
 * auto-rotate setting; the lifecycle callbacks then forward pause, resume, back, rotation and
 * volume-key events to the ad's PlayerListener. currentAd is cleared in onPause, so the activity
 * keeps its own reference for onDestroy, and the ad must publish itself again before each launch.
 */
package com.nordaza.ads.video.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.video.api.VideoAd;

public class VideoActivity extends Activity {

    /**
     * Set by the ad just before startActivity and read in onCreate.
     */
    public static VideoAd currentAd = null;
    private PlayerListener mVideoController = null;
    private RelativeLayout mRootLayout = null;
    private VideoAd mVideoAd = null;

	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 隐藏导航栏
        if (Build.VERSION.SDK_INT >= 19)
        {
            View decorView = getWindow().getDecorView();
            // Immersive sticky mode keeps the bars hidden on API 19 and above; older versions get
            // only the fullscreen flag.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (currentAd != null)
        {
            Logger2.debug("inFullModel is " + currentAd.isFullModel());
            mRootLayout = new RelativeLayout(this);
            // attachToLayout reuses the ad's window when one exists, so it may still sit in its
            // small-window parent and has to be removed before being added here.
            RelativeLayout videoWindow = currentAd.attachToLayout(this, mRootLayout);
            if(videoWindow != null){
                ViewParent  viewParent = videoWindow.getParent();
                if (viewParent != null)
                {
                    ((ViewGroup)viewParent).removeView(videoWindow);
                }
            }else {
                // Without a window there is nothing to show, so the activity closes at once.
                finish();
                return;
            }
            // Kept locally because onPause clears currentAd.
            mVideoAd = currentAd;
            mVideoController = currentAd.getVideoController();
            mRootLayout.addView(videoWindow);
            this.setContentView(mRootLayout);
            mVideoController.setInFullActivity(true);
            mVideoController.setFullModel(currentAd.isFullModel());
            Logger2.debug("VideoActivity onCreate");

            // Without auto-rotate the screen is locked to landscape; with it the sensor decides
            // and the controller follows the current orientation, while any other orientation
            // value leaves the controller unchanged.
            if (!mVideoController.isAutoRotate())
            {
                mVideoController.switchToLandscape();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Logger2.debug("VideoActivity ORIENTATION_LANDSCAPE is not AutoRotate");
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
                {
                    Logger2.debug("VideoActivity ORIENTATION_LANDSCAPE");
                    mVideoController.switchToLandscape();
                }
                else if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
                {
                    Logger2.debug("VideoActivity ORIENTATION_PORTRAIT");
                    mVideoController.switchToPortrait();
                }
            }
        }
        else
        {
            Logger2.debug("CurVideoAd is used to play windowVideo, can't using FullModel");
        }
    }

    @Override public void onBackPressed()
    {

        if (mVideoController != null)
        {
            // Back goes to the controller as event 0x17 instead of finishing; the default back
            // handling runs only without a controller.
            mVideoController.handleEvent((byte) 0x17);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logger2.debug("VideoActivity.onResume() " + mVideoController);
        if (mVideoController != null )
        {
            mVideoController.setInFullActivity(true);
            mVideoController.onActivityState(0x24);
            // A covered controller is not set active on resume.
            if (!mVideoController.isCovered())
            {
                mVideoController.setActive(true);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        Logger2.debug("VideoActivity onDestroy");
        // Takes the window out of this activity's root layout.
        if (mVideoAd != null) mVideoAd.detachFromContext(this);
        if (mVideoController != null)
        {
            mVideoController.setInFullActivity(false);
            // An uncovered controller is simply deactivated; a covered one gets event 0x1A
            // instead.
            if (!mVideoController.isCovered())
            {
                mVideoController.setActive(false);
            }else {
                mVideoController.handleEvent((byte) 0x1A);
            }
        }
        super.onDestroy();
    }
     @Override
     public void onConfigurationChanged(Configuration newConfig)
     {
         super.onConfigurationChanged(newConfig);
         // Without auto-rotate, landscape is forced and newConfig.orientation is overwritten so
         // the handling sees landscape; otherwise any non-landscape value, undefined included, is
         // treated as portrait.
         if (mVideoController != null && !mVideoController.isAutoRotate())
         {
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
             if (mVideoController != null)
             {
                 mVideoController.switchToLandscape();
             }
             Logger2.debug("不需要自动旋屏");
         }
         else
         {
             Logger2.debug("需要自动旋屏");
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
             if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
             {
                 Logger2.debug("横屏");
                 if (mVideoController != null)
                 {
                     mVideoController.switchToLandscape();
                 }
             }
             else
             {
                 Logger2.debug("竖屏");
                 if (mVideoController != null)
                 {
                     mVideoController.switchToPortrait();
                 }
             }
         }


    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Logger2.debug("VideoActivity.onPause()");
        if (mVideoController != null)
        {
            mVideoController.onActivityState(0x23);
            if (!mVideoController.isCovered())
            {
                mVideoController.setActive(false);
            }
        }
        // Cleared on every pause, including when the window is only covered, so any later launch
        // needs the ad to set it again.
        currentAd = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_MUTE:
            // Sends event 4, the same code AudioReceiver sends on volume-change broadcasts; the
            // key still goes to super so the system handles it.
            AdManager.getInstance().notifyEvent(4, null);
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
