/*
 * Plays a video ad inside a RelativeLayout the caller supplies rather than in a separate activity.
 * showVideo checks that nothing is already showing; showInLayout then remembers the activity and
 * host layout, reuses or builds the window, pulls it out of earlier containers and adds it to the
 * host. Closing releases everything and posts recreateWindow, which repeats showInLayout with the
 * remembered activity and layout so a fresh window and controller replace the old ones.
 */
package com.nordaza.ads.video.api;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.util.Logger2;

/**
 *  播放时为在现有Layout上添加的Window的视频广告
 */
public class WindowVideoAd extends VideoAd
{

    protected WindowVideoAd(Activity contextActivity, String adUintId)
    {
        super(contextActivity, adUintId, false);
    }     

    /**显示视频，建议在{@link VideoAdListener#onLoadSuccess(VideoAd)} 后，再执行视频播放流程
     * @param activity
     * @param relativeLayout
     */
    public void showVideo(Activity activity,RelativeLayout relativeLayout)
    {
        if (activity == null)
        {
            Logger2.error("context is null");
        }
        else if (Build.VERSION.SDK_INT < 14)
        {

            Logger2.error("暂时不支持android4.0以下机型");
        }
        else if(mVideoController != null && mVideoController.videoWindow != null)
        {
            //当前播放窗口不为空，则表示当前视频广告正在展示中，不重复播放
            Logger2.debug("当前视频广告处于展示中，不能重复 showVideo ");
        }
        else
        {
            showInLayout(activity,relativeLayout);
        }
    }

    /**
     * 当Activity请求Pause时，视频同样进行Pause操作
     */
    public void onPause()
    {
        if (mVideoController != null)
        {
            // Forwards the same state code VideoActivity sends from its own onPause; 0x24 in
            // onResume matches its onResume.
            mVideoController.onActivityState(0x23);
        }
    }
    
    /**
     * 当Activity再次生效时，通知视频恢复
     */
    public void onResume()
    {
        if (mVideoController != null)
        {
            mVideoController.onActivityState(0x24);
        }
    }
    /**
     * 将Window创建到某个层级
     * @param activity
     * @param parentLayout
     */
    private void showInLayout(Activity activity, RelativeLayout parentLayout)
    {
        // Stored for recreateWindow, which replays this call later.
        mActivity = activity;
        mHostLayout = parentLayout;
        RelativeLayout videoWindow = prepareWindowView(activity, parentLayout);
        // The window may still sit in an earlier parent, and adding a view that already has a
        // parent would fail.
        detachViews();
        parentLayout.addView(videoWindow);
    }

    private RelativeLayout prepareWindowView(Activity activity,
            RelativeLayout underAdViewLayer)
    {
        // 先准备下载视频资源
        RelativeLayout videoWindow;
       if (mVideoWindow == null)
       {
           videoWindow = createWindowVideoView(activity, (ViewGroup)underAdViewLayer);
       }
       else
       {
           //mVideoWindow!=null ，说明之前已经创建了广告，直接执行发起播放流程
           videoWindow = mVideoWindow;
       }
       if(mVideoController != null)
       {
           mVideoController.setActivity(activity);
       }
       return videoWindow;
    }
    private RelativeLayout createWindowVideoView(Activity activity,
            ViewGroup parentGroup)
    {
        RelativeLayout videoWindow;
        videoWindow = createVideoView(activity, parentGroup);
        // Play mode 2, against 1 in the full-screen path.
        mVideoController.setPlayMode(2);
        mVideoController.handleEvent((byte) 0x15);
        return videoWindow;
    }
    /** 关闭视频并重新创建Window */
    public void closeWindowVideo()
    {
        // After releaseVideo both window and controller are null, so the posted showInLayout
        // builds new ones through createVideoView.
        releaseVideo();
        Logger2.debug("clickCloseVideo");
        recreateWindow();
    }
   
    public void closeWindowVideoInActivity(Activity activity)
    { 
        if (activity != null)
        {
            activity.finish();
            releaseVideo();
            Logger2.debug("clickCloseVideoInFullActivity");
            recreateWindow();
        }
    }

    /** 在主线程中重新创建Window */
    protected void recreateWindow()
    {
            // Needs an earlier showInLayout to have set mActivity and mHostLayout; posting to the
            // main handler runs it on the UI thread after the current call returns.
            mHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    showInLayout(mActivity, mHostLayout);
                    Logger2.debug("createNewVideoAdWindows");
                }
            });
    }
}
