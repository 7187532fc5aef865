/*
 * Serves two callers: the instance made without arguments fetches the book and its purchase state
 * through ClickReadService and UserOrderService and hands the answers to whichever
 * LoadResourceView or PermissionView is set then, while the instance made with a context binds
 * ClickReadPlayerService and forwards play commands to it. Play commands are ignored while
 * playerService is null, so bindService must come first, and commands sent before the connection
 * arrives are lost. Player reports are reposted to the main thread and reach View2 only while view
 * is set. release clears the listener, unbinds, drops view and discards queued reports.
 */
package com.valrevio.zzm.clickread.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.yt.ytdeep.client.dto.BuyResultDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadTrackinfo;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.ClickReadService;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;
import com.valrevio.zzm.clickread.service.ClickReadPlayerService;

import java.util.List;

/**
 * The click-read screen's presenter. The activity's one loads the book and its purchase state from
 * the server; the reading page's one plays tracks through the bound ClickReadPlayerService and
 * passes what the player reports to the page on the main thread.
 */
public class ClickReadPresenter implements ClickReadContract.Presenter {

    /**
     * Bound to the main looper so every View2 call runs on the UI thread; release empties its
     * queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private ClickReadContract.View2 view;
    private ClickReadContract.LoadResourceView loadResourceView;
    private ClickReadContract.PermissionView permissionView;

    private ClickReadPlayerService playerService;
    /**
     * True only when bindService reported success; it stops a second bind and keeps unbindService
     * from being called for a connection that was never bound.
     */
    private boolean bound;

    /**
     * For the activity: loading the book and its purchase state.
     */
    public ClickReadPresenter() {
    }

    /**
     * For the reading page: playing its tracks.
     */
    public ClickReadPresenter(Context context, ClickReadContract.View2 view) {
        // The application context is kept, and bindService and unbindService must both use this
        // same context.
        this.context = context.getApplicationContext();
        this.view = view;
    }

    @Override
    public void setLoadResource(ClickReadContract.LoadResourceView view) {
        this.loadResourceView = view;
    }

    @Override
    public void setPermissionView(ClickReadContract.PermissionView view) {
        this.permissionView = view;
    }

    @Override
    public void getClickReadResource(Long bookId, String instanceId) {
        ClickReadService service = BeanManager.getBean(ClickReadService.class);
        // The answer goes to the LoadResourceView set when it arrives, so after destroy it is
        // dropped.
        service.getClickRead(bookId, instanceId, new INetDataHandler<ClickReadDTO>() {
            @Override
            public void bizSuccess(ClickReadDTO clickReadDTO) {
                if (loadResourceView != null) {
                    loadResourceView.loadResourceSuccess(clickReadDTO);
                }
            }

            @Override
            public boolean bizFail(RPCResult<ClickReadDTO> result, NetResponse<ClickReadDTO> response) {
                if (loadResourceView != null) {
                    loadResourceView.loadResourceFail();
                }
                return false;
            }
        });
    }

    /**
     * Asks the server; when it can't answer, the view gets what the device kept from before
     * (isForceRefresh false).
     */
    @Override
    public void checkIsBuy(final Long clickReadId) {
        final Long userId = UserManager.getInstance().getUserId();
        UserOrderService service = BeanManager.getBean(UserOrderService.class);
        service.isBuyV2(userId, String.valueOf(clickReadId), UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD, false,
                new INetDataHandler<BuyResultDTO>() {
                    @Override
                    public void bizSuccess(BuyResultDTO buyResult) {
                        if (permissionView != null) {
                            // A null result counts as not bought.
                            permissionView.isBuy(buyResult != null && buyResult.isBuySuccess(), true);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<BuyResultDTO> result, NetResponse<BuyResultDTO> response) {
                        if (permissionView != null) {
                            // userId was read before the request, so the fallback reads the stored
                            // flag of the user who asked, as kept by
                            // ClickReadDataManager.saveIsBuy.
                            permissionView.isBuy(ClickReadDataManager.getInstance().getRepository()
                                    .getIsBuy(clickReadId, userId), false);
                        }
                        return true;
                    }
                });
    }

    @Override
    public void destroy() {
        // Only the load-side views are cleared; the player binding and View2 are left for release.
        loadResourceView = null;
        permissionView = null;
    }

    // ----- playing -----

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // From here on every player report goes through playbackListener, and the play methods
            // below start working.
            playerService = ((ClickReadPlayerService.LocalBinder) binder).getService();
            playerService.setClickReadPlaybackListener(playbackListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so a later release still unbinds; play commands are ignored
            // until the service connects again.
            playerService = null;
        }
    };

    /**
     * The player reports from its own threads; the page hears on the main thread.
     */
    private final ClickReadPlayerService.ClickReadPlaybackListener playbackListener = new ClickReadPlayerService.ClickReadPlaybackListener() {
        @Override
        public void onPreparing(final ClickReadTrackinfo track) {
            post(new Runnable() {
                @Override
                public void run() {
                    // No null check is needed here because post checks view when the runnable
                    // runs.
                    view.playPreparing(track);
                }
            });
        }

        @Override
        public void onPlaySingleTrackComplete(final ClickReadTrackinfo track) {
            post(new Runnable() {
                @Override
                public void run() {
                    view.playSingleTrackComplete(track);
                }
            });
        }

        @Override
        public void onPlayTracksComplete() {
            post(new Runnable() {
                @Override
                public void run() {
                    view.playTracksComplete();
                }
            });
        }

        @Override
        public void onError(final ClickReadTrackinfo track) {
            post(new Runnable() {
                @Override
                public void run() {
                    view.playError(track);
                }
            });
        }

        @Override
        public void onNextTrack(final ClickReadTrackinfo track) {
            post(new Runnable() {
                @Override
                public void run() {
                    view.nextTrack(track);
                }
            });
        }

        @Override
        public void onPrepared(final ClickReadTrackinfo track) {
            post(new Runnable() {
                @Override
                public void run() {
                    view.playPrepared(track);
                }
            });
        }
    };

    /**
     * view is checked when the queued runnable runs, not when it is posted, so a report queued
     * just before release is still dropped.
     */
    private void post(final Runnable toView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    toView.run();
                }
            }
        });
    }

    @Override
    public void bindService() {
        if (context != null && !bound) {
            // When bindService returns false, bound stays false and a later call tries again.
            bound = context.bindService(new Intent(context, ClickReadPlayerService.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void playSingleTrack(ClickReadTrackinfo track) {
        if (playerService != null && track != null) {
            playerService.play(track);
        }
    }

    @Override
    public void trigger() {
        if (playerService != null) {
            playerService.playTrigger();
        }
    }

    @Override
    public void playTracks(List<ClickReadTrackinfo> tracks) {
        // A null or empty list is ignored, so the service only receives a list that has at least
        // one track.
        if (playerService != null && tracks != null && !tracks.isEmpty()) {
            playerService.play(tracks);
        }
    }

    @Override
    public void pause() {
        if (playerService != null) {
            playerService.pause();
        }
    }

    @Override
    public void resetTrack() {
        if (playerService != null) {
            playerService.resetTrack();
        }
    }

    @Override
    public void release() {
        if (playerService != null) {
            // Playback is paused and the listener removed before the reference is dropped, so the
            // service no longer calls into this presenter.
            playerService.pause();
            playerService.setClickReadPlaybackListener(null);
            playerService = null;
        }
        if (bound && context != null) {
            context.unbindService(connection);
            // Reset so this presenter can bind again with bindService.
            bound = false;
        }
        view = null;
        // Discards reports already posted, along with the null view, so nothing reaches a page
        // that has let go.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
