/*
 * Plays a list of videos full-screen or in portrait on a VideoView surface through a
 * VideoPlayEngine, with a scrollable list of the same videos under the player. onCreate builds
 * videoList and the start index from intent extras, builds the layout and player, and waits for
 * the surface; surfaceCreated and resumePlayback then call playCurrent, which every switch of
 * video goes through. PlayerEventListener and onError keep playerPrepared in step with the engine,
 * and a self-reposting handler message shows download speed while loading. Completion moves on
 * through playNext, and onPause stops the engine and saves the list, with its progress and the
 * current index, through the record DAO.
 */
package com.google.android.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.geniusgithub.mediaplayer.player.MediaPlayItem;
import com.geniusgithub.mediaplayer.player.NetworkSpeedUtil;
import com.geniusgithub.mediaplayer.player.PlayEngine;
import com.geniusgithub.mediaplayer.player.PlayerListener;
import com.geniusgithub.mediaplayer.player.VideoPlayEngine;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.favorite.FavoriteData;
import com.valrevio.favorite.FavoriteManager;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.baidu.player.GestureTouchHelper;
import com.valrevio.kdtk.baidu.player.VideoItem;
import com.valrevio.kdtk.baidu.player.recourd.VideoRecord;
import com.valrevio.kdtk.component.download.DownloadManager;
import com.valrevio.kdtk.manager.VideoRecordConverter;
import com.valrevio.kdtk.offline.OfflineVideoManager;
import com.valrevio.kdtk.sdk.service.Systemsevice;
import com.valrevio.kdtk.sqlite.dao.VideoRecourdDAO;
import com.valrevio.kdtk.sqlite.dao.VideoRecourdDAOImpl;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.ui.adapter.ListBaseAdapter;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.util.UiUtil;
import com.valrevio.kdtk.view.PlaceholderView;
import com.valrevio.kdtk.view.VideoListItemView;
import com.valrevio.kdtk.view.VideoOperatePortView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the engine's MediaPlayer callbacks and to surface, touch and list-item events itself.
 * The fields currentIndex, currentVideo and videoList are shared by every handler, and all of them
 * run on the main thread.
 */
public class VideoViewPlayingActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback, View.OnTouchListener, AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "VideoViewPlayingActivity";

    /**
     * 播放列表
     */
    private List<VideoItem> videoList;
    private int screenWidth;

    /**
     * Created in initPlayer, which needs surfaceHolder already assigned. It stays null when
     * onCreate finishes early, which is why onDestroy checks it before calling exit().
     */
    private VideoPlayEngine mediaPlayer;

    /**
     * Position in videoList of the item being played. onCreate wraps it into range with a modulo,
     * and playNext only steps forward below the last index. Both list adapters highlight the row
     * at this index.
     */
    private int currentIndex;

    /**
     * Re-read from videoList at the start of every playCurrent call. onProgressUpdate writes the
     * resume position into it, which onPause then persists with the list.
     */
    private VideoItem currentVideo;

    /**
     * Comes either from a serialized extra or from readRecordFromIntent. If it is still null after
     * onCreate's switch, the activity finishes. Its group, name and group id are used when saving
     * in onPause and when queueing downloads.
     */
    private VideoRecord videoRecord;

    private GestureTouchHelper gestureHelper;

    private VideoView videoView;
    private PlaceholderView headerView;

    /**
     * Root content view. It calls back into the activity through playerDelegate and
     * operateListener.
     */
    private b_2 playerLayout;
    private DownloadManager downloadManager;

    /**
     * What-code of the speed refresh message. A pending copy of it means the once-a-second speed
     * loop is running.
     */
    private static final int REFRESH_SPEED_MSG = 2;

    public static int instanceCount = 0;
    private final String instanceTag = "VideoViewPlayingActivity";

    private PlayerEventListener playerListener;

    /**
     * Becomes true in onTrackPrepareComplete. It is cleared when a new item starts preparing and
     * in onPause. onError only reports while it is true, and onTrackPlayComplete only
     * auto-advances while it is true.
     */
    private boolean playerPrepared = false;
    /**
     * Follows surfaceCreated and surfaceDestroyed, so resumePlayback can choose between playing
     * now and waiting for the surface.
     */
    private boolean surfaceReady = false;

    /**
     * 刷新下载播放的网络速度
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                case REFRESH_SPEED_MSG:

                    refreshSpeed();
                    // Reposting here is what turns a single send into a loop that repeats every
                    // second.
                    refreshHandler.sendEmptyMessageDelayed(REFRESH_SPEED_MSG, 1000);
                    break;
            }

        }

        ;
    };

    private ListView listView;
    private VideoListAdapter listAdapter;

    /**
     * Registered in onCreate, before the early finish() checks, and unregistered in onDestroy, so
     * the two calls stay paired on every path. When a connectivity broadcast arrives while the
     * network is connected, playback is resumed, but only if the engine reports state 6.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean bNetResume = ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    && NetworkUtil.isNetworkConnected(context);
            if (bNetResume) {
                if (6 == mediaPlayer.getPlayState()) {
                    resumePlayback();
                }
            }
        }
    };

    private SurfaceHolder surfaceHolder = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Handles the reply to the isFavorite query. The collect icon shows as collected only when the
     * query succeeds and returns at least one entry. An empty, null or failed reply renders it as
     * not collected.
     */
    private FavoriteManager.FavoriteCallback favoriteCallback = new FavoriteManager.FavoriteCallback() {

        @Override
        public void onCompleted(int ncmd, boolean success, List<FavoriteData> datas) {
            if (success) {
                boolean isCollect = false;
                if (null != datas && datas.size() > 0) {
                    isCollect = true;
                }
                playerLayout.renderCollect(isCollect);
            } else {
                playerLayout.renderCollect(false);
            }
        }
    };

    /**
     * Actions from the portrait operation bar. Download always targets the video currently
     * playing.
     */
    private VideoOperatePortView.VideoOperateListener operateListener = new VideoOperatePortView.VideoOperateListener() {

        @Override
        public void onShareClick() {
            showShareDialog();
        }

        @Override
        public void onCollectClick() {
            toggleFavorite();
        }

        @Override
        public void onDownloadClick() {
            downloadVideoAt(currentIndex);
        }
    };

    /**
     * Callbacks that playerLayout uses to drive playback and to ask about the list.
     */
    private b_2.a_2 playerDelegate = new b_2.a_2() {

        @Override
        public void onSeekTo(int position) {
            // A seek is ignored unless the engine is playing. A seek that is applied shows the
            // loading view and starts the speed loop, which onSeekComplete stops again.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.skipTo(position);
                playerLayout.renderVideoLoading();
                refreshHandler.sendEmptyMessage(REFRESH_SPEED_MSG);
            }
        }

        @Override
        public PlayEngine getPlayEngine() {
            return mediaPlayer;
        }

        @Override
        public boolean hasNextVideo() {
            // True while a later item exists. With 5 items, index 3 gives 4 <= 4, which is true;
            // index 4 gives 5 <= 4, which is false.
            return currentIndex + 1 <= videoList.size() - 1;
        }

        @Override
        public void onShowMoreListClick() {
            playerLayout.showMoreListView(currentIndex);
        }

        @Override
        public boolean hasMoreVideo() {
            return videoList.size() > 1;
        }

        @Override
        public void onProgressUpdate(int curSecond) {
            // Reports of 0 are dropped, so a saved resume point of, say, 120 is not wiped when the
            // layout reports the start of the stream.
            if (curSecond > 0) {
                currentVideo.setProgress(curSecond);
            }
        }

        @Override
        public void onPlayClick() {
            playCurrent();
        }

        @Override
        public void onNext() {
            // Clearing progress first means this item starts from the beginning if it is chosen
            // again, instead of resuming near its end.
            currentVideo.setProgress(0);
            playNext();
        }

        @Override
        public void onItemClick(int index) {
            // Tapping the row that is already playing does not restart it.
            if (currentIndex != index) {
                playVideoAt(index);
            }
        }

        @Override
        public void onDownloadSingleClick() {
            downloadVideoAt(currentIndex);
        }

        // Reports a playback exception through the suggestion service, with the device model, the
        // video path and the stack trace of the cause (or of the exception itself when it has
        // none). The surrounding catch of Throwable keeps any failure while reporting from
        // reaching the caller. The reply handler ignores both results.
        @Override
        public void onError(Exception e) {
            try {
                Systemsevice service = (Systemsevice) BeanManager.getBean(Systemsevice.class);
                UserInfo ui = (UserInfo) BeanManager.getBean(UserInfo.class);
                Throwable throwable;
                if (e.getCause() != null) {
                    throwable = e.getCause();
                } else {
                    throwable = e;
                }

                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                throwable.printStackTrace(printWriter);
                String stackTrace = writer.getBuffer().toString();
                service.suggestion("视频播放出错," + android.os.Build.MODEL + "url:" + currentVideo.getPath() + ",exception msg: " + stackTrace,
                        ui.getUserName(), new INetDataHandler<BaseType>() {

                            @Override
                            public boolean bizFail(RPCResult<BaseType> rpcResult,
                                                   NetResponse<BaseType> netResponse) {
                                return false;
                            }

                            @Override
                            public void bizSuccess(BaseType data) {

                            }
                        });

            } catch (Throwable throwable) {
            }
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so battery updates only arrive while the
     * activity is visible. Missing extras fall back to level 0 and scale 100, and the level is
     * widened to float before being handed to the layout.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                float level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                playerLayout.setBattery(level, scale);
            }
        }
    };

    /**
     * Passes gestures recognised by GestureTouchHelper on to playerLayout. A single tap calls
     * updateControlBar, while double tap, long press and scale do nothing.
     */
    private GestureTouchHelper.GestureListener gestureListener = new GestureTouchHelper.GestureListener() {
        public void onVideoSpeed(float speed, float distanceY) {
            playerLayout.onVideoSpeed(speed, distanceY);
        }

        @Override
        public void onRightSlide(float percent, float speed) {
            playerLayout.onRightSlide(percent, speed);
        }

        @Override
        public void onLeftSlide(float percent) {
            playerLayout.onLeftSlide(percent);
        }

        @Override
        public void onGestureEnd() {
            playerLayout.onGestureEnd();
        }

        @Override
        public void onGestureBegin(float coordinateX, float coordinateY) {
            playerLayout.onGestureBegin(coordinateX, coordinateY);
        }

        @Override
        public void onSingleTap() {
            playerLayout.updateControlBar();
        }

        @Override
        public void onDoubleTap() {
        }

        @Override
        public void onLongPress() {
        }

        @Override
        public void onScale(float f, int totaltime) {
        }
    };

    /**
     * Builds a record from two parallel extras, urlList and nameList, plus a group name. If either
     * list is missing or the name is blank, videoRecord stays null and onCreate finishes. The loop
     * runs over urlList, so nameList must have at least as many entries, or get() throws
     * IndexOutOfBoundsException.
     */
    private void readRecordFromIntent() {
        ArrayList<String> urlList = getIntent().getStringArrayListExtra("urlList");
        ArrayList<String> nameList = getIntent().getStringArrayListExtra("nameList");
        String gName = getIntent().getStringExtra("groupName");
        if (null != urlList && null != nameList
                && !StringUtil.isBlank(gName)) {
            videoRecord = new VideoRecord();
            videoRecord.setName(gName);
            // With no startIndex extra, playback starts at item 0.
            videoRecord.setStartIndex(getIntent().getIntExtra("startIndex", 0));
            List<VideoItem> dataList = new ArrayList<VideoItem>();
            for (int n = 0; n < urlList.size(); n++) {
                VideoItem eachVO = new VideoItem();
                eachVO.setPath(urlList.get(n));
                eachVO.setName(nameList.get(n));
                dataList.add(eachVO);
            }
            videoRecord.setPlayingList(dataList);

        }
    }

    /**
     * Sets up in a fixed order: record and list, layout and surface, player, surface callback,
     * lists, wake lock, listeners, then the first render. Playback itself only starts once the
     * surface exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, mFilter);

        // A missing extra defaults to 4, which reads the parallel lists. Values 0, 1, 2, 3 and 5
        // read a serialized record. Any other value leaves videoRecord null, so the activity
        // finishes.
        int from = getIntent().getIntExtra("from", 4);
        switch (from) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                videoRecord = (VideoRecord) getIntent().getSerializableExtra("recourdVO");
                break;
            case 4:
                readRecordFromIntent();
                break;
            default:
        }

        if (null == videoRecord) {
            finish();
        } else {
            // The converter's list is preferred. The record's own playing list is used when the
            // converter returns null or fewer items than getLen(); for example, with len 10 and 8
            // converted items, the playing list wins.
            videoList = VideoRecordConverter.getInstance().videoRecourdEntityToVideoPlayingVOS(videoRecord, from);

            if (null == videoList || videoList.size() < videoRecord.getLen()) {
                videoList = videoRecord.getPlayingList();
            }

            // Returning here on an empty list also keeps the modulo below from dividing by zero.
            if (null == videoList || videoList.size() == 0) {
                finish();
                return;
            }

            int size = videoList.size();
            currentIndex = videoRecord.getStartIndex() % size;
            // The modulo keeps currentIndex inside the list. With a start index of 7 and 5 items,
            // item 2 is shown.
            currentVideo = videoList.get(currentIndex);

            // Progress is stored in seconds. playCurrent multiplies it by 1000 when handing it to
            // the engine.
            if (currentVideo.getProgress() > 0) {
                CustomToast.showToast("你上次观看到" + UiUtil.length2TimeForContinue(currentVideo.getProgress()) + "，即将为你续播");
            }

            // The layout is set as the content view before findViewById, because the surfaceView
            // lives inside it.
            playerLayout = new b_2(getLayoutInflater().getContext());
            playerLayout.getRootVideoView().setOnTouchListener(this);

            playerLayout.setAdapter(new VideoMoreListAdapter(), currentVideo.getPath());
            playerLayout.setDelegate(playerDelegate);
            playerLayout.setVideoOperatePortDelegate(operateListener);

            setContentView(playerLayout);
            videoView = (VideoView) findViewById(R.id.surfaceView);
            surfaceHolder = videoView.getHolder();


            // The engine is handed surfaceHolder, so this call must come after the holder is read.
            initPlayer();

            // The callback is added only after mediaPlayer exists, because surfaceCreated calls
            // playCurrent, which uses it.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            listView = (ListView) playerLayout.findViewById(R.id.lvContent);
            headerView = new PlaceholderView(this);
            // The header is added before setAdapter, as ListView requires on older platform
            // versions. It shifts every row position by one, which onItemClick undoes.
            listView.addHeaderView(headerView);
            listView.setHeaderDividersEnabled(false);
            listAdapter = new VideoListAdapter();
            listView.setAdapter(listAdapter);
            listAdapter.appendItems(videoList);

            // Created here but acquired in onResume and released in onPause, so the screen is held
            // on only while the activity is in the foreground.
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "VideoViewPlayingActivity");


            bindListeners();
            gestureHelper = new GestureTouchHelper(this);
            gestureHelper.setTouchListener(gestureListener, true);

            renderCurrentVideo();
            playerLayout.renderOrientation();

        }
    }

    /**
     * The activity receives buffering, error and seek callbacks, while prepare and completion
     * events go to a PlayerEventListener.
     */
    private void initPlayer() {
        mediaPlayer = new VideoPlayEngine(this, surfaceHolder);
        mediaPlayer.setOnBuffUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        playerListener = new PlayerEventListener();
        mediaPlayer.setPlayerListener(playerListener);
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }


    /**
     * Refreshes everything that depends on currentVideo: the favorite state, the list highlight
     * and scroll position, the header, and the player's title and error view.
     */
    private void renderCurrentVideo() {

        isFavorite();
        listAdapter.notifyDataSetChanged();
        listView.setSelection(currentIndex);
        headerView.render(currentVideo);

        // Posting waits until after layout, so getVideoOperateHeight returns a measured height
        // that the header placeholder can copy.
        headerView.post(new Runnable() {

            @Override
            public void run() {
                headerView.renderZhanweiHeight(playerLayout.getVideoOperateHeight());
            }
        });

        playerLayout.dismissVideoError();
        playerLayout.render(currentVideo.getPath(), currentVideo.getName());
    }


    /**
     * The activity handles orientation changes itself. In portrait, the header height is
     * re-measured after the next layout pass, because the operation bar height may have changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != playerLayout) {
            playerLayout.renderOrientation();
        }
        int ori = getResources().getConfiguration().orientation;
        if (b_2.isPortait(ori) && null != headerView) {

            headerView.post(new Runnable() {

                @Override
                public void run() {
                    headerView.renderZhanweiHeight(playerLayout.getVideoOperateHeight());
                }
            });
        }

    }

    /**
     * Back does nothing while the player is locked. In landscape it first switches to portrait,
     * and only a back press in portrait leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (!playerLayout.isLocked()) {
            int ori = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == ori) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 收藏请求进行中时禁用收藏按钮
     *
     * @param disabled 是否禁用
     */
    private void setCollectButtonsEnabled(boolean disabled) {
        // The parameter is inverted: toggleFavorite passes true to disable both buttons, and
        // CollectResultCallback passes false to enable them again.
        playerLayout.getCollectLand().setEnabled(!disabled);
        playerLayout.getCollectPort().setEnabled(!disabled);
    }

    /**
     * Asks for the opposite of the collect state currently shown. Both collect buttons stay
     * disabled until the callback answers, so a second tap cannot send an overlapping request.
     * Videos without a resource DTO cannot be collected.
     */
    private void toggleFavorite() {
        if (currentVideo.getResourceDTO() == null) {

            CustomToast.showToast("抱歉，无法收藏");
            return;
        }

        setCollectButtonsEnabled(true);
        boolean isFavorite = !playerLayout.isCollect();

        FavoriteData data = new FavoriteData(currentVideo.getResourceDTO().getId()
                .longValue(),
                UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO.intValue(), currentVideo
                .getName());
        FavoriteManager.getInstance().setFavorite(isFavorite,
                data, currentVideo.getGroupId(), new CollectResultCallback(isFavorite));
    }

    /**
     * Remembers the state that was requested. On success it shows that state and a toast. On
     * failure it shows the opposite, which is the state before the tap. For example, tapping an
     * uncollected video requests true, and a failure renders false again.
     */
    class CollectResultCallback implements FavoriteManager.FavoriteCallback {
        boolean favorite;

        public CollectResultCallback(boolean favorite) {
            this.favorite = favorite;
        }

        @Override
        public void onCompleted(int i, boolean b, List<FavoriteData> favoriteDatas) {
            VideoViewPlayingActivity.this.setCollectButtonsEnabled(false);
            if (b) {
                playerLayout.renderCollect(favorite);

                if (favorite) {
                    CustomToast.showToast("收藏成功");
                } else {
                    CustomToast.showToast("已取消收藏");
                }

            } else {
                playerLayout.renderCollect(!favorite);
            }
        }
    }

    private ShareDialog shareDialog;

    /**
     * The dialog is built once and reused. getSocialShareMedia reads currentVideo each time it is
     * called, so after switching videos the shared content follows the new video.
     */
    private void showShareDialog() {

        if (shareDialog == null) {
            shareDialog = new ShareDialog(this) {
                @Override
                public ShareMedia getSocialShareMedia(int id) {
                    ShareMedia media = new ShareMedia(VideoViewPlayingActivity.this);
                    String content = "这个视频很精彩，你也来看看吧~";
                    // Ids 400 and 600 get a single content line. Any other id gets a title plus
                    // the video description, or the default text when the description is empty.
                    switch (id) {
                        case 400:
                            media.setContent(currentVideo.getName());
                            break;

                        case 600:
                            media.setContent("分享视频［" + currentVideo.getName() + "］");
                            break;

                        default:
                            media.setTitle("分享视频：" + currentVideo.getName());
                            content = TextUtils.isEmpty(currentVideo.getDescription()) ? content
                                    : currentVideo.getDescription();
                            media.setContent(content);
                            break;
                    }
                    if (!TextUtils.isEmpty(currentVideo.getThumb())) {
                        media.setPicture(currentVideo.getThumb());
                    }
                    // The target url reads the resource DTO for both the id and the sign, so it is
                    // set only when the DTO exists.
                    if (currentVideo.getResourceDTO() != null) {
                    media.setTargetUrl(
                            getShareHost()
                                    + "/share/video.htm?rid="
                                    + currentVideo.getResourceDTO().getId()
                                    + "&cid="
                                    + currentVideo.getGroupId()
                                    + "&sign="
                                    + currentVideo.getResourceDTO().getIdSign()

                    );
                    }

                    return media;
                }

            };


        }


        // The title is set again before each show, on both the new and the reused dialog.
        shareDialog.setTitle("分享预测分");

        shareDialog.show();

    }

    /**
     * Wires the landscape header buttons and the clicks on the list below the player. The portrait
     * buttons go through operateListener instead.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(this);
        playerLayout.getHeadShareLand().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        playerLayout.getCollectLand().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtil.animZoom(v);
                toggleFavorite();
            }
        });

        playerLayout.getPlayNextLand().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playNext();
            }
        });


    }

    /**
     * Single entry point for starting a video. It re-reads the item at currentIndex, posts the UI
     * refresh, plays an offline copy when one exists, and stops the speed loop and layout updates
     * before starting at the saved progress. For example, progress 90 starts playback at 90000 ms.
     */
    private void playCurrent() {
        currentVideo = videoList.get(currentIndex);

        // Posted, so the render runs after the current callback returns, on the UI queue.
        playerLayout.post(new Runnable() {

            @Override
            public void run() {
                renderCurrentVideo();
            }
        });

        String videoUrl = currentVideo.getPath();
        // A non-blank local path from the offline manager replaces the remote URL, so downloaded
        // videos play from disk.
        String localLocation = OfflineVideoManager.getInstance().getLocalFilePath(videoUrl);
        if (StringUtil.isNotBlank(localLocation)) {
            videoUrl = localLocation;

        }

        stopProgressUpdates();
        mediaPlayer.playMedia(new MediaPlayItem(videoUrl, currentVideo.getProgress() * 1000));


    }

    private void playPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            playCurrent();
        } else {
            CustomToast.showToast("已经为第一个视频");
        }

    }

    /**
     * Rows of the list under the player. Adapter positions do not count the header, so they line
     * up with videoList indices and currentIndex. The notifyDataSetChanged call in
     * renderCurrentVideo moves the highlight.
     */
    class VideoListAdapter extends ListBaseAdapter<VideoItem> {

        @Override
        protected View createView(Context context) {
            VideoListItemView mvListItemView = new VideoListItemView(context);
            return mvListItemView;
        }

        @Override
        protected void bindView(int position, View v) {
            VideoListItemView mvListItemView = (VideoListItemView) v;

            VideoItem vo = (VideoItem) getItem(position);
            mvListItemView.render(vo, currentIndex == position);

        }

    }

    /**
     * Does no bounds check. Callers pass indices taken from the lists.
     */
    private void playVideoAt(int index) {
        currentIndex = index;
        playCurrent();
    }

    private void playNext() {

        // Advances only while a later item exists. At the end it stops the engine and shows the
        // end-of-list state on the UI thread. The toast is shown only when the list has more than
        // one video.
        if (currentIndex < videoList.size() - 1) {
            currentIndex = currentIndex + 1;
            playCurrent();
        } else {
            mediaPlayer.stop();
            playerLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (videoList.size() > 1) {
                        CustomToast.showToast("没有更多的视频");
                    }
                    playerLayout.setPlayIcon(R.drawable.ic_video_play_small);
                    playerLayout.showOrHideControlBar(View.VISIBLE);
                    playerLayout.renderNoMoreVideo();
                }
            });
        }
    }


    /**
     * Releases the wake lock and clears playerPrepared, so errors raised while stopping are not
     * reported, then halts the updates and the engine. When the record has a group, the whole
     * list, with each item's progress, is saved together with currentIndex.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.e("my", "onPause");
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        playerPrepared = false;
        stopProgressUpdates();
        mediaPlayer.stop();

        if (StringUtil.isNotBlank(videoRecord.getGroup())) {
            VideoRecourdDAO videoRecourd = (VideoRecourdDAO) BeanManager.getBean(VideoRecourdDAOImpl.class);
            videoRecourd.setRecourd(videoRecord.getGroup(), SerializableTool.serialize(videoList), currentIndex);


        }
    }

    /**
     * Plays at once when the surface exists. Otherwise it registers the callback again, so
     * surfaceCreated starts playback. Both onResume and the connectivity receiver use this.
     */
    private void resumePlayback() {
        if (surfaceReady) {
            playCurrent();
        } else if (null != surfaceHolder) {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }


    /**
     * Holds the wake lock for as long as the activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.e("my", "onResume");
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        resumePlayback();
    }

    /**
     * Paired with the registration in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter batterIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batterIntentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Unregisters the receiver registered in onCreate. The engine is released only if it was
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        if (null != mediaPlayer) {
            mediaPlayer.exit();
        }
    }


    /**
     * Stops both the speed loop and the layout's own update messages. It is called before each new
     * play and on pause or error.
     */
    private void stopProgressUpdates() {
        refreshHandler.removeMessages(REFRESH_SPEED_MSG);
        playerLayout.removeUpdateMessage();
    }


    /**
     * A video with a complete local file is switched to if it is not already current, confirmed
     * with a toast and synced to the database. Any other video is queued and the more-list icons
     * are refreshed. Either way, the download state is rendered when the index is the current one.
     */
    private void downloadVideoAt(int index) {
        VideoItem vo = videoList.get(index);
        String path = vo.getPath();
        if (OfflineVideoManager.getInstance().isExistLocalCompleteFile(path)) {
            if (index != currentIndex) {
                playVideoAt(index);
            }

            CustomToast.showToast("视频已下载");
            OfflineVideoManager.getInstance().syncFileToDB(vo, videoRecord, index, true);
        } else {
            addToDownloadQueue(index);
            playerLayout.refreshMoreListView();
        }

        if (currentIndex == index) {
            playerLayout.renderDownload(true);
        }
    }

    /**
     * The manager is fetched lazily. A paused handler and an existing handler are both reported as
     * already queued. Only a path with no handler creates an OfflineVideoEntity and adds it.
     */
    private void addToDownloadQueue(Integer index) {
        if (downloadManager == null) {
            downloadManager = DownloadManager.getDownloadManager();
        }
        VideoItem vo = videoList.get(index);
        if (downloadManager.isInPauseHandler(vo.getPath())) {
            CustomToast.showToast("已在下载队列中");
        } else if (!downloadManager.hasHandler(vo.getPath())) {
            CustomToast.showToast("已加入下载队列");
            OfflineVideoEntity entity = new OfflineVideoEntity(vo, videoRecord.getName(), videoRecord.getGroupId());
            downloadManager.addHandler(entity);
        } else {
            CustomToast.showToast("已在下载队列中");
        }
    }


    /**
     * Positions include the header, so position 0 is ignored. With one header, position 3 maps to
     * index 2. Tapping the current item does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (position >= listView.getHeaderViewsCount()
                && currentIndex != position - listView.getHeaderViewsCount()) {
            currentIndex = position - listView.getHeaderViewsCount();
            playCurrent();
        }
    }

    /**
     * While locked, every event goes to the layout and is consumed. Otherwise the method returns
     * the inverse of the gesture helper's result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (playerLayout.isLocked()) {
            playerLayout.onTouchEventInLocked(event);
            return true;
        }

        return !gestureHelper.onTouchEvent(event);
    }

    /**
     * Sends an asynchronous query answered by favoriteCallback. It is skipped when the video has
     * no resource DTO, so the previous collect state stays rendered in that case.
     */
    public void isFavorite() {
        if (currentVideo.getResourceDTO() != null) {
            FavoriteData data = new FavoriteData(currentVideo.getResourceDTO().getId()
                    .longValue(),
                    UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO.intValue(), currentVideo
                    .getName());
            FavoriteManager.getInstance().isFavorite(data, favoriteCallback);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors that arrive before preparation finishes, or after onPause, are only ignored.
        if (playerPrepared) {
            Logger.e("my", "onError:  what " + what + ",  extra  " + extra);
            // The switch tests what for server-died and unknown errors, and extra otherwise. Only
            // these four codes send a report and show the error view, and the method returns false
            // in every case.
            switch (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? what : extra) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                case MediaPlayer.MEDIA_ERROR_IO:
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    try {
                        Systemsevice service = (Systemsevice) BeanManager.getBean(Systemsevice.class);
                        UserInfo ui = (UserInfo) BeanManager.getBean(UserInfo.class);
                        service.suggestion("视频播放出错,  " + what + "," + extra + "," + android.os.Build.MODEL
                                        + " url:" + currentVideo.getPath(),
                                ui.getUserName(), new INetDataHandler<BaseType>() {

                                    @Override
                                    public boolean bizFail(RPCResult<BaseType> rpcResult,
                                                           NetResponse<BaseType> netResponse) {
                                        return false;
                                    }

                                    @Override
                                    public void bizSuccess(BaseType data) {

                                    }
                                });

                    } catch (Throwable throwable) {
                    }
                    // Stops the speed loop and layout updates before showing the error view, so
                    // neither redraws over it.
                    stopProgressUpdates();
                    playerLayout.showVideoError();


                    break;
            }
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Each time the surface is created again, for example after returning to the activity, the
     * current video restarts from its saved progress.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        playCurrent();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Truncates the speed to whole KB and appends the per-second unit string; for example, 153.7
     * shows as "153KB/" plus that string. Each indicator is updated only if the layout currently
     * provides it.
     */
    public void refreshSpeed() {
        float speed = NetworkSpeedUtil.getSysNetworkDownloadSpeed();
        String showString = (int) speed + "KB" + "/" + getResources().getString(R.string.second);


        if (null != playerLayout.getLogoView()) {
            playerLayout.getLogoView().renderSpeed(showString);
        }
        if (null != playerLayout.getLoadingView()) {
            playerLayout.getLoadingView().render(showString);
        }
    }


    /**
     * Feeds playerLayout's more list. All item ids are 0. Rows are reused through ViewHolder, the
     * current row is drawn in 0xffde4c4c red and the others in white, and each icon's tag holds
     * its row position.
     */
    public class VideoMoreListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public VideoItem getItem(int index) {
            return videoList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vHolder;
            if (null == view) {
                vHolder = new ViewHolder();
                Context context = viewGroup.getContext();
                view = View.inflate(context, R.layout.video_more_list_item, null);
                vHolder.titleView = (TextView) view.findViewById(R.id.tv_name);

                vHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                // The listener is attached only when a row is inflated. Because the tag is reset
                // on every bind, a reused row still downloads the item it currently shows.
                vHolder.iconView.setOnClickListener(new DownloadClickListener());
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }

            int color;
            if (currentIndex == i) {
                color = 0xffde4c4c;
            } else {
                color = Color.WHITE;
            }
            vHolder.titleView.setTextColor(color);

            VideoItem vo = getItem(i);
            vHolder.titleView.setText(vo.getName());
            vHolder.iconView.setTag(i);
            // The icon uses isExistFile, a different check from the isExistLocalCompleteFile test
            // that downloadVideoAt uses before treating a video as downloaded.
            if (OfflineVideoManager.getInstance().isExistFile(vo.getPath())) {
                vHolder.iconView.setImageResource(R.drawable.player_icon_downloaded);
            } else {
                vHolder.iconView.setImageResource(R.drawable.player_icon_download);
            }
            return view;
        }
    }

    class DownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Reads the row position stored by getView. The list's contents are unchanged by
            // downloads, so the position still matches videoList.
            int index = (Integer) view.getTag();
            downloadVideoAt(index);
        }
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }


    /**
     * Ends the speed loop that onSeekTo started and hides the loading view if one exists.
     */
    @Override
    public void onSeekComplete(MediaPlayer arg0) {
        refreshHandler.removeMessages(REFRESH_SPEED_MSG);

        if (null != playerLayout.getLoadingView()) {
            playerLayout.dismissLoading();
        }
    }

    /**
     * Reacts only to prepare and completion events; the other engine callbacks do nothing.
     */
    private class PlayerEventListener implements PlayerListener {

        @Override
        public void onTrackPlay(MediaPlayItem arg0) {
        }

        @Override
        public void onTrackStop(MediaPlayItem arg0) {
        }

        @Override
        public void onTrackPause(MediaPlayItem arg0) {
        }

        @Override
        public void onTrackPrepareSync(MediaPlayItem arg0) {
            // Starting a new item clears playerPrepared, shows the logo, hides the control bar and
            // starts the speed loop one second later.
            playerPrepared = false;
            playerLayout.renderVideoLogo();
            playerLayout.updatePlayView(false);
            playerLayout.showOrHideControlBar(View.INVISIBLE);
            refreshHandler.sendEmptyMessageDelayed(REFRESH_SPEED_MSG, 1000);
        }

        @Override
        public void onTrackPrepareComplete(MediaPlayItem arg0) {
            // Once prepared, errors are reported again and the speed loop stops.
            playerLayout.onPrepared();
            playerPrepared = true;
            refreshHandler.removeMessages(REFRESH_SPEED_MSG);

        }

        @Override
        public void onTrackStreamError(MediaPlayItem arg0) {
        }

        @Override
        public void onTrackPlayComplete(MediaPlayItem itemVO) {
            Logger.e("my", "onTrackPlayComplete  " + itemVO.getUrl());
            playerLayout.removeUpdateMessage();
            Logger.e("my", currentVideo.getProgress() + " / " + currentVideo.getTimes());
            // Advances only after a prepared item really completes while the network is connected.
            // Clearing its progress makes it start over next time, and resetItem runs before
            // playNext picks the following item. Any other completion leaves the current item and
            // its progress as they are.
            if (playerPrepared && NetworkUtil.isNetworkConnected(VideoViewPlayingActivity.this) && currentVideo.isRealComplete()) {

                currentVideo.setProgress(0);
                mediaPlayer.resetItem();
                playNext();

            }
        }

    }

}
