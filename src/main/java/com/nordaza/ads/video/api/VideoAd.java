/*
 * Base class for both video ad modes, wrapping one PlayerListener controller and the VideoWindow
 * view it drives. The controller is built lazily by the constructor, setVideoAdListener,
 * createVideoView or loadAd, and releaseVideo drops both controller and window, so any of those
 * calls rebuilds it afterwards. The window can move between its original parent group and the root
 * layout of a full-screen VideoActivity: playVideo detaches it and publishes this ad through
 * VideoActivity.currentAd, the activity pulls it in with attachToLayout, and restoreVideoView
 * moves it back. mDetached records which side the window is on.
 */
package com.nordaza.ads.video.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.ad.AdUnit;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.util.NetworkUtils;
import com.nordaza.ads.video.core.PlayerListener;
import com.nordaza.ads.video.core.VideoActivity;
import com.nordaza.ads.video.core.VideoWindow;

/**
 * 视频广告类 
 */

public class VideoAd implements AdUnit
{

    private int mInitialState = 0;
    private int mPlaceId = 1;
    private boolean mFullModel = true;
    /**
     * True only while removeVideoView has taken the window out of mParentGroup; createVideoView
     * and recoverVideoView reset it, and playVideo branches on it.
     */
    private boolean mDetached = false;
    protected VideoWindow mVideoWindow = null;
    protected PlayerListener mVideoController = null;
    protected String mAdUnitId = "";
    protected VideoAdListener mListener = null;
    /**
     * Root layout of the full-screen activity, set by attachToLayout; recoverVideoView,
     * detachFromContext and releaseVideo remove the window from it.
     */
    protected RelativeLayout mParentLayout = null;
    /**
     * Original container passed to createVideoView; recoverVideoView puts the window back here.
     */
    protected ViewGroup mParentGroup = null;
    protected Activity mActivity = null;
    /**
     * Host layout set by the window mode; releaseVideo also removes the window from it.
     */
    protected RelativeLayout mHostLayout = null;
    private final Activity mContextActivity;
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread whatever thread
     * posts them.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    //默认采用强制刷新的方式
    private boolean mForced = true;

    public VideoAd(Activity contextActivity, String adUnitId, boolean inFullModel)
    {
        mContextActivity = contextActivity;
        mAdUnitId = adUnitId;
        mFullModel = inFullModel;
        // The field starts null, so the constructor always builds the controller here; the same
        // guarded block recurs in other entry points to rebuild it after releaseVideo.
        if (mVideoController == null)
        {
            AdManager.getInstance().init();
            mVideoController = new PlayerListener(contextActivity, this);
            mVideoController.setFullModel(isFullModel());
        }
    }

    public void setForced(boolean forced){
        this.mForced = forced;
    }

    /**
     * 设置监听器，获取广告回调
     * 
     * @param listener
     */
    public void setVideoAdListener(VideoAdListener listener)
    {
        this.mListener = listener;

        // Building the controller here lets a listener be set before loading or after a release.
        if (mVideoController == null)
        {
            AdManager.getInstance().init();
            mVideoController = new PlayerListener(mContextActivity, this);
            mVideoController.setFullModel(isFullModel());
        }
        mVideoController.setListener(listener);
    }      

    /** 创建视频View，设置上层容器。 */
    protected RelativeLayout createVideoView(Activity activity,
            ViewGroup parentGroup)
    {
        Logger2.debug("VideoFactory.createVideoView");
        this.mParentGroup = parentGroup;
        this.mDetached = false;
        if (mVideoController == null)
        {
            AdManager.getInstance().init();
            mVideoController = new PlayerListener(activity, this);
            mVideoController.setFullModel(isFullModel());
        }
        // Each call builds a new window, replacing any previous one, then points the controller at
        // it and at the given activity.
        mVideoWindow = new VideoWindow(activity, mVideoController);
        mVideoController.setVideoWindow(mVideoWindow);
        mVideoController.setActivity(activity);
        return mVideoWindow;
    }

    public PlayerListener getVideoController()
    {
        return mVideoController;
    }

    /**
     * 将VideoWindow从parent中remove，但不销毁VideoWindow。
     * 
     * @param parentGroup
     */
    private void removeVideoView(ViewGroup parentGroup)
    {
        if (parentGroup != null)
        {
            // Playback is paused before the window leaves its parent; with a null parent nothing
            // happens and mDetached is left unchanged.
            mVideoWindow.getmVideoPlayWindow().pauseVideo();
            parentGroup.removeView(mVideoWindow);
            mDetached = true;

        }

    }

    /**
     * 将VideoWindow重新加入原来的上层容器
     */
    private void recoverVideoView()
    {

        mVideoWindow.getmVideoPlayWindow().pauseVideo();
        if (this.mParentLayout != null)
        {
            // A view can have only one parent, so it must leave the full-screen root before being
            // added back; mParentGroup must be non-null here, as set by createVideoView.
            this.mParentLayout.removeView(mVideoWindow);
        }
        this.mParentGroup.addView(this.mVideoWindow);
        this.mDetached = false;
        Logger2.debug("recoverVideoView");
    }
    
    /**
     * 从全屏播放回到默认的小窗口播放
     * @param activity
     */
    public void restoreVideoView(final Activity activity) 

    {
        
        if (activity != null)
        {
            // The full-screen activity is finished first and recovery is posted, so the move back
            // runs in a later main-loop turn; the nested post then runs after the window is back
            // in mParentGroup, shows its controls and rebinds the controller to the activity that
            // owns the window.
            activity.finish();
            mHandler.post(new Runnable(){
                
                @Override
                public void run()
                {
                    recoverVideoView();
                    mHandler.post(new Runnable(){

                        
                        @Override
                        public void run()
                        {
                            mVideoWindow.showControls();                            
                            Context context = mVideoWindow.getContext();
                            if(context instanceof Activity)
                            {
                                mVideoController.setActivity((Activity)context);
                            }
                        }
                        
                    });
                }
                
            });
        }
    }
    
    /**
     * 附着到其他布局层，视频广告播放于本布局层之上
     * 
     * @param activity
     * @param parentLayout
     * @return
     */
    public RelativeLayout attachToLayout(Activity activity,
            RelativeLayout parentLayout)
    {
        // An existing window is reused; only when none exists is one prepared, with parentLayout
        // recorded as its original group.
        if (mVideoWindow == null)
        {
            prepareVideoView(activity, parentLayout);
        }
        if(mVideoController != null)
        {
            mVideoController.setActivity(activity);
        }

        // Recorded so later recovery and release can remove the window from this layout.
        mParentLayout = parentLayout;
        return mVideoWindow;

    }
    
    private RelativeLayout prepareVideoView(Activity activity,
            ViewGroup parentGroup)
    {
        RelativeLayout videoWindow;
        videoWindow = createVideoView(activity, parentGroup);
        // Play mode 1 here; the window mode uses 2 instead.
        mVideoController.setPlayMode(1);
        
        // A listener already on the controller is kept; mListener is only a fallback.
        if (mVideoController.getListener() == null)
        {
            mVideoController.setListener(mListener);
        }
        // Event 0x15 is sent after the window is attached to the controller, as the window mode
        // also does.
        mVideoController.handleEvent((byte) 0x15);
        return videoWindow;
    }

    /**
     * 移动窗口到VideoActivity进行播放
     * 
     * @param activity
     */
    public void playVideo(Activity activity)
    {
        // Works as a toggle: a window already detached to full screen is brought back, otherwise
        // the window moves to VideoActivity.
        if (mDetached)
        {
            restoreVideoView(activity);
        }
        else
        {
            Logger2.debug("ScaleActivity pauseVideo ()");

            // 先移动窗口再pause
            removeVideoView(mParentGroup);
            // Published before startActivity because VideoActivity reads it in onCreate; the
            // placeid extra carries mPlaceId, which is 1.
            VideoActivity.currentAd = VideoAd.this;

            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("placeid", mPlaceId);
            activity.startActivity(intent);
        }
    }

    /**
     * 全屏运行时点击 close 按钮，终止activity,释放视频资源
     * 
     * @param activity
     */
    public void closeFullScreenVideo(Activity activity)
    {
        if (activity != null)
        {
            // The activity is finished before the release; a null activity means nothing is
            // released.
            activity.finish();
            releaseVideo();
            Logger2.debug("clickCloseVideoInFullActivity");
        }
    }

    /**
     * 关闭视频，释放视频资源
     */
    public void closeVideo()
    {
        releaseVideo();
        Logger2.debug("clickCloseVideo");
    }

    /**
     * 将VideoWindow从parent中remove，但不销毁VideoWindow。
     * 
     * @param context
     */
    public void detachFromContext(Context context)
    {
        if (mVideoController != null)
        {

        }
        if (mParentLayout != null)
        {
            mParentLayout.removeView(mVideoWindow);
        }
    }

    /**
     * 释放所有视频资源
     * 
     */
    public void releaseVideo()
    {
        // Removes the window from every container it may sit in, then drops controller and window,
        // so isReady returns false until a later load rebuilds them.
        if (mParentLayout != null)
        {
            mParentLayout.removeView(mVideoWindow);
        }
        if (mHostLayout != null)
        {
            mHostLayout.removeView(mVideoWindow);
        }
        if (mParentGroup != null)
        {
            mParentGroup.removeView(mVideoWindow);
        }
        AdUtils.release();
        mVideoController = null;
        mVideoWindow = null;
    }

    public boolean isFullModel()
    {
        return mFullModel;
    }

    @Override
    public AdType getAdType()
    {
        return AdType.VODEOAD;
    }

    /**
     * 预先加载一条视频广告
     */
    @Override
    public void loadAd()
    {
        //已准备好的情况下，不再重新创建，也不执行预加载逻辑
        if (mVideoController != null&& isReady()){
            Logger2.debug("video ad is already.");
        }else {
            // A missing controller, as after releaseVideo, is rebuilt and given the stored
            // listener when one is set.
            if(mVideoController == null)
            {
                AdManager.getInstance().init();
                mVideoController = new PlayerListener(mContextActivity, this);
                mVideoController.setFullModel(isFullModel());
                if (mListener != null){
                    mVideoController.setListener(mListener);
                }
            }
            // Rebinds to the construction activity on each load, even when an earlier attach
            // pointed the controller elsewhere.
            mVideoController.setActivity(mContextActivity);

            //强制刷新直接执行、非强制刷新的情况下，在WiFi环境下才执行
            if(mForced || NetworkUtils.isWifiConnected(AdUtils.appContext)){
                // With mForced false, for example after setForced(false) on a mobile network,
                // event 0x2E is skipped and only logged.
                mVideoController.handleEvent((byte)0x2E);
            }else {
                Logger2.debug("未连接Wi-Fi, 不进行预加载");
            }
        }
    }

    public boolean isReady()
    {
        // A released or never-built controller counts as not ready.
        return (mVideoController != null ? mVideoController.isAdReady() : false);
    }

    @Override
    public String getAdUnitID()
    {
        return mAdUnitId;
    }

    @Override
    public void setAdUnitID(String id)
    {
        mAdUnitId = id;
    }

    @Override
    public int getAdWidth()
    {
        // Both size getters return 0.
        return 0;
    }

    @Override
    public int getAdHeight()
    {
        return 0;
    }

    public void detachViews()
    {
        // Unlike releaseVideo, this leaves mHostLayout alone and keeps the window and controller.
        if (mParentLayout != null)
        {
            mParentLayout.removeView(mVideoWindow);
        }
        if (mParentGroup != null)
        {
            mParentGroup.removeView(mVideoWindow);
        }
    }
    /** 预加载后，执行视频播放 */
    public void playAlreadyPreparedVideo() 
    {
        // 预加载后再调用
        if (mVideoController != null)
        {
            // Plays only once the controller reports it prepared; otherwise the listener, when
            // set, gets ERROR_AUTO_PLAY through onPlayError.
            if (mVideoController.isPrepared())
            {
                mVideoController.startPlay();
            }
            else
            {
                Logger2.error("Ad video not ready to play");
                if (mVideoController.getListener() != null)
                {
                    mVideoController.getListener().onPlayError(VideoAd.this, VideoAdService.ERROR_AUTO_PLAY);
                }
            }
        }
        else
        {
            Logger2.debug("mVideoController is null 请在播放窗口准备完成后调用");
        }
    }
    
}
