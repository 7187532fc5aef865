/*
 * Runs the launch screen: it shows either a splash ad or a poster banner cached on an earlier
 * launch, then routes to the home tab, the login screen or a deep link. initLaunchViews first
 * tries the splash ad; when it is not ready, or later fails, loadPosterAd falls back to the cached
 * poster, while requestPoster and downloadPoster fetch the next poster in the background and store
 * its image and data for a later launch. A shown poster starts a countdown driven by SplashHandler
 * messages that ends in navigation, as do a skip, a poster tap, the ad's close and the one-second
 * fallback. isJumped stops skipAd navigating twice, and posterLoadStarted stops the poster path
 * from starting twice.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralriro.tool.series.SerializableTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.nordaza.ads.commonlib.AdServices;
import com.nordaza.ads.splash.core.SplashAd;
import com.nordaza.ads.splash.listener.SplashAdListener;
import com.yt.ytdeep.client.dto.BannerDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.SchemeDispatcher;
import com.valrevio.common.view.AdRenderer;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.sdk.service.ValnevelBannerService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.sms.SmsUtil;
import com.valrevio.qr.QrCodeUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BannerNavigator;
import com.valrevio.zzm.navigation.BookNavigator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.io.FileUtils;

public class AppStartActivity extends BaseActivity2 implements AdRenderer  {

    private static final String TAG = "AppStartActivity";

    /**
     * The only message code SplashHandler acts on; loadPosterAd and updateCountdown send it as
     * obtainMessage(0).
     */
    public static final int MSG_COUNTDOWN = 0;
    /**
     * The setting naming the splash ad's slot (a three-part "a-b-n" id of the ad server), read like
     * the ad server's address (nordaza.ads.server); unset, no splash ad is asked for.
     */
    public static final String SPLASH_SLOT_PROPERTY = "nordaza.ads.splash";
    /**
     * Preferences key holding the serialized BannerDTO of the next poster to show.
     */
    private static final String POSTER_KEY = "poster";

    /**
     * Value shown on the skip button, lowered by one on each countdown tick.
     */
    private int countdownSeconds = 3;

    private ViewGroup adContainer;

    private ImageView adImage;

    private ImageView launchBg;
    private ImageView launchLogo;

    private ImageView bottomLogo;

    private TextView skipButton;

    private SharedPreferenceStoreManager prefManager;

    // 这是广告的对象
    private BannerDTO poster;

    private SplashHandler splashHandler;

    /**
     * Set by the first skipAd so that a later skip, such as the ad's close after its own skip
     * view, does not navigate again.
     */
    private boolean isJumped = false;

    /**
     * Set once the poster path has begun, so a splash ad failing after initLaunchViews already
     * fell back does not run it a second time.
     */
    private boolean posterLoadStarted = false;

    private SplashAd splashAd;

    /**
     * Container the splash ad draws itself into; renderAd and onAdClose reach into its children by
     * position.
     */
    private ViewGroup shunFeiAdContainer;

    /**
     * Shared by the poster container and the skip text, told apart by view id.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int id = v.getId();
            if (R.id.rl_advert == id) {
                // Cancels the pending countdown tick so it cannot navigate a second time after
                // this tap.
                splashHandler.removeCallbacksAndMessages(null);
                // Home, or login for visitors, starts before the banner's target, so the target
                // opens on top of it; a poster with no action content just goes home.
                navigateToHomeAfter(-1);
                if (!TextUtils.isEmpty(poster.getActionContent())) {
                    onBannerClick(poster);
                }
            }

            if (R.id.tv_skip == id) {
                skipAd();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTranslucentSupported()) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // A launch that only brought an existing task to the front, with no data URI, closes at
        // once instead of running the splash again; a launch with a URI goes on so navigateTo can
        // dispatch it.
        if (((getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            if (TextUtils.isEmpty(getIntent().getDataString())) {
                finish();
                return;
            }
        }

        prefManager = AndroidBase
                .getSignleBean(SharedPreferenceStoreManager.class);
        splashHandler = new SplashHandler(this);
        setContentView(R.layout.app_start);
        initLaunchViews();

        // Clears a stored SMS-related preference entry and, below, the launcher badge count on
        // every cold start.
        SmsUtil.removeScrapSpKey(this);

        /* 桌面角标 */
        ShortcutBadger.removeCount(AndroidBase.getBaseContext());
        if (isTranslucentSupported()) {
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setTintColor(Color.BLACK);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * A delay of zero or less navigates at once; the poster tap, the skip and the countdown end
     * pass -1.
     */
    protected void navigateToHomeAfter(long delayTime) {
        navigateAfterDelay(delayTime, HomeTabActivity.class);
    }

    /**
     * Sizes the launch views, then builds the splash ad; renderAd is used only if the ad is ready
     * right after loadAd, otherwise the poster path runs, and a later onFailed call is then
     * ignored by posterLoadStarted.
     */
    private void initLaunchViews() {
        adjustLaunchLayout();

        adContainer = (ViewGroup) findViewById(R.id.rl_advert);
        adImage = (ImageView) findViewById(R.id.iv_advert);
        skipButton = (TextView) findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(adClickListener);

        shunFeiAdContainer = (ViewGroup) findViewById(R.id.view_shun_fei_ad);
        bottomLogo = (ImageView) findViewById(R.id.iv_logo_bottom);

        loadAd();
        if (splashAd != null && splashAd.isReady()) {
            renderAd();
            return;
        }
        loadPosterAd();


    }

    private void loadPosterAd() {
        if (posterLoadStarted) {
            return;
        }
        posterLoadStarted = true;

        // Starts fetching the next poster in the background; the cached entry read below comes
        // from an earlier launch's download.
        requestPoster();
        String posterJson = prefManager.getSharedVal(POSTER_KEY);
        // Each fallback in this method shows the plain launch background and goes home after one
        // second.
        if(TextUtils.isEmpty(posterJson)){
            showLaunchBackground();
            navigateToHomeAfter(1000);
            return;
        }

        poster = SerializableTool.deserialize(posterJson, BannerDTO.class);
        if (poster == null) {
            showLaunchBackground();
            navigateToHomeAfter(1000);
            return ;
        }
        // Both ends of the window are exclusive and an expired entry is removed. Example: start
        // 1000, end 2000, now 2000 gives now >= end, so the poster is dropped; now 1500 shows it.
        if (poster.getEndTime() == null || poster.getStartTime() == null
                || System.currentTimeMillis() >= poster.getEndTime().getTime()
                || System.currentTimeMillis() <= poster.getStartTime().getTime()) {
            showLaunchBackground();
            navigateToHomeAfter(1000);
            prefManager.putShareVal(POSTER_KEY, null);
            return;
        }

        String img = poster.getImgUrl();
        String imgPath = posterPath(img);
        if(TextUtils.isEmpty(imgPath)){
            showLaunchBackground();
            navigateToHomeAfter(1000);
            return;
        }
        File file = new File(imgPath);
        // The file exists only when downloadPoster completed on an earlier launch; the first
        // countdown tick is sent at once, a show event is logged and the container becomes
        // tappable.
        if (file.exists()) {
            splashHandler.obtainMessage(0).sendToTarget();
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_QIDONG_BANNER_SHOW,
                    poster != null ? poster.getId() : 0,
                    poster != null ? poster.getName() : "");
            showPosterImage(file, adImage);
            adContainer.setOnClickListener(adClickListener);
        } else {
            showLaunchBackground();
            navigateToHomeAfter(1000);
        }
    }

    /**
     * Sizes the background to the screen width less side margins with a width-to-height ratio of
     * 1.07, and the logo to a quarter of the width. Example: a 1080 px screen where d2p(32) gives
     * 96 yields 984 by 919 (984 / 1.07 = 919.6, truncated), with a 270 px square logo.
     */
    private void adjustLaunchLayout() {
        launchBg = (ImageView) findViewById(R.id.iv_launch_bg);
        launchLogo = (ImageView) findViewById(R.id.iv_launch_logo);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) launchBg
                .getLayoutParams();
        if (isLargeScreen()) {
            params.width = (dm.widthPixels - UiUtils.d2p(64));
            params.height = (int) ((dm.widthPixels - UiUtils.d2p(64)) / 1.07);
            params.setMargins(UiUtils.d2p(32), UiUtils.d2p(50),
                    UiUtils.d2p(32), 0);

            launchBg.setLayoutParams(params);
        } else {
            params.width = (dm.widthPixels - UiUtils.d2p(32));
            params.height = (int) ((dm.widthPixels - UiUtils.d2p(32)) / 1.07);
            params.setMargins(UiUtils.d2p(16), UiUtils.d2p(50),
                    UiUtils.d2p(16), 0);

            launchBg.setLayoutParams(params);
        }

        ViewGroup.LayoutParams paramsLogo = launchLogo.getLayoutParams();
        paramsLogo.width = dm.widthPixels / 4;
        paramsLogo.height = dm.widthPixels / 4;
        launchLogo.setLayoutParams(paramsLogo);
    }

    /**
     * Only the first non-null banner of the result is downloaded; a failure response is ignored.
     */
    private void requestPoster(){
        final ValnevelBannerService bannerService = BeanManager.getBean(ValnevelBannerService.class);
        bannerService.requestPoster(new INetDataHandler<List<BannerDTO>>() {
            @Override
            public void bizSuccess(List<BannerDTO> data) {
                if (null != data && !data.isEmpty()) {
                    BannerDTO bannerDTO = data.get(0);
                    if(bannerDTO != null) {
                        downloadPoster(bannerDTO);
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BannerDTO>> data, NetResponse<List<BannerDTO>> response) {
                return false;
            }
        });
    }

    /**
     * Runs on OkHttp's background thread; the preference entry is written only after the file copy
     * completes, so an unsuccessful response or a failed copy leaves the previous entry in place.
     */
    private void downloadPoster(final BannerDTO dto){
        final String url = dto.getImgUrl();
        if(!TextUtils.isEmpty(url)){
            OkHttpClient clint = new OkHttpClient();
            Request request = new Request.Builder().url(dto.getImgUrl()).build();
            Call call = clint.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // The body is closed on this early return, since it is not read.
                        response.body().close();
                        return;
                    }
                    InputStream is = response.body().byteStream();
                    String localUrl = posterPath(url);
                    FileUtils.copyInputStreamToFile(is, new File(localUrl));
                    prefManager.putShareVal(POSTER_KEY, SerializableTool.serialize(dto));
                }
            });
        }
    }

    private void showPosterImage(File file, ImageView adImage) {
        adContainer.setVisibility(View.VISIBLE);

        Glide.with(this).load(file)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(adImage);
    }

    private void showLaunchBackground() {
        Glide.with(this)
                .load(R.drawable.launch_bg)
                .priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(launchBg);
    }

    /**
     * Names the file by the URL's hashCode, so the same URL maps to the same file on every launch;
     * an empty URL gives null, which callers treat as no image.
     */
    private String posterPath(String posterUrl) {
        if (TextUtils.isEmpty(posterUrl)) {
            return null;
        }
        return AppPaths.CACHE_DIR + File.separator + posterUrl.hashCode();
    }

    /**
     * True for large and extra-large screen layouts, which get wider margins in
     * adjustLaunchLayout.
     */
    private boolean isLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A new visitor goes to login; anyone else gets the target screen, and then the intent's data
     * URI, or failing that the last screen stored for the user, is dispatched when it uses the
     * valnevel scheme.
     */
    private void navigateTo(Class gotoClass) {
        if (UserManager.getInstance().isVisitorNew()) {
            BookNavigator.toLoginMulti(this);
            finish();
        } else {
            UserManager.getInstance().userConfig();
            String data = getIntent().getDataString();
            Intent data2MainTab = new Intent(this, gotoClass);
            startActivity(data2MainTab);
            String target = AppSettings.getInstance().getLastStayActivity(UserManager.getInstance().getUserId());
            if (!TextUtils.isEmpty(target) && TextUtils.isEmpty(data)) {
                data = target;
            }
            if (!TextUtils.isEmpty(data) && data.startsWith("valnevel://"))
                SchemeDispatcher.dispatch(this, data);
            finish();
        }
    }

    /**
     * Acts only on a "qrresult" pair with at least two entries: it navigates home, then opens the
     * QR result for the content.
     */
    private void handleQrArgs(String[] args) {
        if (args == null || args.length < 2) {
            return;
        }
        String type = args[0];
        String content = args[1];
        if ("qrresult".equals(type)) {
            navigateToHomeAfter(-1);
            QrCodeUtils.startResultActivityByQRCode(this, content, false, false);
        }
    }


    /**
     * Builds the splash ad only when ads are enabled in settings; exceptions from setup are
     * swallowed, and an ad that is not ready sends initLaunchViews to the poster path.
     */
    @Override
    public void loadAd() {
        if (AppSettings.getInstance().isOpenAd()) {

            try {

                AdServices.init(this, "YOUR_NORDAZA_APP_KEY");
                splashAd = new SplashAd(splashSlot());

                //广告加载回调接口
                splashAd.setAdListener(new SplashAdListener() {

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A failed ad falls back to the poster, unless the poster path has already
                        // started.
                        loadPosterAd();
                    }

                    @Override
                    public void onAdShowSuccess() {
                    }

                    @Override
                    public void onAdClose() {
                        // Copies the ad's image into the poster view before leaving by reaching
                        // into the first child of the container's first child; a layout that
                        // differs just skips the copy.
                        try {
                            ImageView adImage = (ImageView)
                                    ((ViewGroup) shunFeiAdContainer.getChildAt(0)).getChildAt(0);
                            if(adImage.getDrawable() != null){
                                AppStartActivity.this.adImage.setImageDrawable(adImage.getDrawable());
                            }
                        } catch (Exception e){}
                        skipAd();
                    }

                    @Override
                    public void onAdClick() {
                        EventTracker.getInstance().addEventNew(EventDetailDTO.ACTION_CLICK_AD_APPSTART_CLICK, splashSlot(), null);
                    }
                });
            } catch (Exception e){

            }
        }
    }

    private static String splashSlot() {
        return System.getProperty(SPLASH_SLOT_PROPERTY, "");
    }

    @Override
    public void renderAd() {

        // When ready, the ad fills the container: the poster image loses its bottom margin and the
        // bottom logo is hidden; when not ready, the poster path runs instead.
        if (splashAd != null && splashAd.isReady()) {

            splashAd.showAd(shunFeiAdContainer);
            adContainer.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
            imageParams.bottomMargin = 0;
            adImage.setLayoutParams(imageParams);
            bottomLogo.setVisibility(View.GONE);
            try {
                // Uses the third child of the ad's root view as its skip control and routes it to
                // skipAd; a different layout throws here, the exception is swallowed and the show
                // event is not logged.
                View skip = ((ViewGroup) shunFeiAdContainer.getChildAt(0)).getChildAt(2);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipAd();
                    }
                });
                EventTracker.getInstance().addEventNew(EventDetailDTO.ACTION_CLICK_AD_APPSTART_SHOW, splashSlot(), null);
            } catch (Exception e) {
            }
        } else {
            loadPosterAd();
        }
    }

    private void skipAd() {
        if (!isJumped) {
            isJumped = true;
            splashHandler.removeCallbacksAndMessages(null);
            navigateToHomeAfter(-1);
        }
    }

    private void navigateAfterDelay(long delayTime, final Class gotoClass) {
        // A delay above zero posts the navigation on a new Handler for the calling thread's
        // looper.
        if (delayTime <= 0) {
            navigateTo(gotoClass);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(gotoClass);
                }
            }, delayTime);
        }
    }

    /**
     * Example: starting at 3, the first tick shows "3" and schedules the next, the second shows
     * "2", and the third shows "1", reaches 0 and navigates, so three values appear over about two
     * seconds.
     */
    private void updateCountdown() {
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setText(countdownSeconds + " 跳过");
        countdownSeconds--;
        if (countdownSeconds > 0) {
            splashHandler.sendMessageDelayed(splashHandler.obtainMessage(0), 1000L);
        } else {
            navigateToHomeAfter(-1);
        }
    }

    /**
     * 处理启动页面点击事件
     */
    private void onBannerClick(BannerDTO bannerDTO) {

        EventTracker.getInstance()
                .addEvent(EventDetailDTO.ACTION_CLICK_QIDONG_BANNER,
                        bannerDTO != null ? bannerDTO.getId() : 0,
                        bannerDTO != null ? bannerDTO.getName() : "");

        // Opens the banner's target, then closes this screen with an exit animation.
        BannerNavigator.startResultActivityByBannerActionType(this, bannerDTO);
        overridePendingTransition(0, R.anim.out_to_hidden);
        finish();
    }

    /**
     * Holds the activity weakly so a pending delayed tick does not keep a destroyed screen alive;
     * once the activity is collected, messages are dropped.
     */
    private static class SplashHandler extends Handler {

        private final WeakReference<AppStartActivity> activityRef;

        SplashHandler(AppStartActivity activity) {
            this.activityRef = new WeakReference<AppStartActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            final AppStartActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (message.what) {
                case MSG_COUNTDOWN:
                    activity.updateCountdown();
                    break;
                default:
                    break;
            }
        }
    }
}
