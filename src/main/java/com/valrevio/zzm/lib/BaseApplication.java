package com.valrevio.zzm.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.redpoint.RedPointService;
import com.valrevio.base.sdk.IRPCService;
import com.valrevio.base.sdk.service.DefaultRPCAttachHandler;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.base.yunstorge.QiNiuStorge;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.MainApplication;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.sdk.service.ApplyService;
import com.valrevio.kdtk.sdk.service.BaseInfoService;
import com.valrevio.kdtk.sdk.service.BookAuthService;
import com.valrevio.kdtk.sdk.service.BookCatService;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.BugService;
import com.valrevio.kdtk.sdk.service.ChannelService;
import com.valrevio.kdtk.sdk.service.ChartsService;
import com.valrevio.kdtk.sdk.service.ChatService;
import com.valrevio.kdtk.sdk.service.ClickReadService;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.valrevio.kdtk.sdk.service.CouponService;
import com.valrevio.kdtk.sdk.service.CourseService;
import com.valrevio.kdtk.sdk.service.CourseVipPriceService;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.sdk.service.ExamItemService;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.kdtk.sdk.service.GoodsService;
import com.valrevio.kdtk.sdk.service.LessonService;
import com.valrevio.kdtk.sdk.service.LiveService;
import com.valrevio.kdtk.sdk.service.MailService;
import com.valrevio.kdtk.sdk.service.ModuleService;
import com.valrevio.kdtk.sdk.service.NetService;
import com.valrevio.kdtk.sdk.service.NoteService;
import com.valrevio.kdtk.sdk.service.NoticeService;
import com.valrevio.kdtk.sdk.service.PushService;
import com.valrevio.kdtk.sdk.service.ReporterService;
import com.valrevio.kdtk.sdk.service.ResViewErrorService;
import com.valrevio.kdtk.sdk.service.ResViewLogService;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.valrevio.kdtk.sdk.service.SolutionService;
import com.valrevio.kdtk.sdk.service.SpokenService;
import com.valrevio.kdtk.sdk.service.StudyPlanService;
import com.valrevio.kdtk.sdk.service.StudyPointService;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserAnswerDetailService;
import com.valrevio.kdtk.sdk.service.UserAttrService;
import com.valrevio.kdtk.sdk.service.UserBooksService;
import com.valrevio.kdtk.sdk.service.UserDeadlineService;
import com.valrevio.kdtk.sdk.service.UserDeviceInfoService;
import com.valrevio.kdtk.sdk.service.UserExcerciseService;
import com.valrevio.kdtk.sdk.service.UserExtendInfoService;
import com.valrevio.kdtk.sdk.service.UserFavoriteService;
import com.valrevio.kdtk.sdk.service.UserMistakeService;
import com.valrevio.kdtk.sdk.service.UserNoteService;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.sdk.service.UserServiceInstanceService;
import com.valrevio.kdtk.sdk.service.UserSuggestionConversationService;
import com.valrevio.kdtk.sdk.service.UserSuggestionService;
import com.valrevio.kdtk.sdk.service.ValnevelBannerService;
import com.valrevio.kdtk.sdk.service.VideoService;
import com.valrevio.kdtk.sqlite.dao.BrowseProgressDAOImpl;
import com.valrevio.kdtk.sqlite.dao.CacheDAOImpl;
import com.valrevio.kdtk.sqlite.dao.ChatDAOImpl;
import com.valrevio.kdtk.sqlite.dao.ChatSessionDAOImpl;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.sqlite.dao.OfflineVideoDAOImpl;
import com.valrevio.kdtk.sqlite.dao.VideoDAOImpl;
import com.valrevio.kdtk.sqlite.dao.VideoRecourdDAOImpl;
import com.valrevio.kdtk.sqlite.entity.BookHistoryEntity;
import com.valrevio.kdtk.sqlite.entity.BrowseProgressEntity;
import com.valrevio.kdtk.sqlite.entity.ChatEntity;
import com.valrevio.kdtk.sqlite.entity.ChatSessionEntity;
import com.valrevio.kdtk.sqlite.entity.CircleEntity;
import com.valrevio.kdtk.sqlite.entity.ExamItemEntity;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;
import com.valrevio.kdtk.sqlite.entity.PaperEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.sqlite.entity.SelectionEntity;
import com.valrevio.kdtk.sqlite.entity.VideoDownLoadEntity;
import com.valrevio.kdtk.sqlite.entity.VideoEntity;
import com.valrevio.kdtk.sqlite.entity.VideoRecourdEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.pointtask.PointTaskService;
import com.valrevio.zzm.lib.util.ZZMSharedPreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's application base: at start it sets the base library up (AndroidBase.init) with the
 * app's AppConfig and the image loader, then lets the app register its beans (registerBeans) and set itself up (init),
 * and finally runs onUpgrade once when the app's version differs from the one that ran last.
 */
public abstract class BaseApplication extends MainApplication {

    private static final String TAG = "BaseApplication";

    /**
     * The server the app talks to when no host setting (AppConfig.HOST_PROPERTY) is given.
     */
    static final String DEFAULT_HOST = "http://203.0.113.10";

    /**
     * The local database of the base library; the app's earlier versions kept their download
     * tables in it as well, which onUpgrade migrates in place.
     */
    static final String SQLITE_DB_NAME = "tqm.db";

    /**
     * Manifest meta-data that names the channel the app was published through.
     */
    static final String META_CHANNEL = "UMENG_CHANNEL";

    /**
     * Where the version code of the app that ran last is kept.
     */
    static final String PREFERENCE_NAME = "application";
    static final String KEY_APP_VERSION = "app_version";
    static final String KEY_PHONE_ID = "phone_id";

    /**
     * The RPC services of the app, each bound to the RPC engine at start; screens fetch them with
     * BeanManager.getBean(XService.class).
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends IRPCService>> RPC_SERVICES = Arrays.<Class<? extends IRPCService>>asList(
            AppTextService.class, ApplyService.class, BaseInfoService.class, BookAuthService.class,
            BookCatService.class, BookService.class, BugService.class, ChannelService.class,
            ChartsService.class, ChatService.class, CircleService.class, ClickReadService.class,
            CouponService.class, CourseService.class, CourseVipPriceService.class, CrCodeService.class,
            ExamItemService.class, ExamPaperService.class, GoodsService.class, LessonService.class,
            LiveService.class, MailService.class, ModuleService.class, NetService.class, NoteService.class,
            NoticeService.class, PushService.class, ReporterService.class, ResViewErrorService.class,
            ResViewLogService.class, ResourceService.class, SolutionService.class, SpokenService.class,
            StudyPlanService.class, StudyPointService.class, SystemService.class,
            UserAnswerDetailService.class, UserAttrService.class, UserBooksService.class,
            UserDeadlineService.class, UserDeviceInfoService.class, UserExcerciseService.class,
            UserExtendInfoService.class, UserFavoriteService.class, UserMistakeService.class,
            UserNoteService.class, UserOrderService.class, UserService.class,
            UserServiceInstanceService.class, UserSuggestionConversationService.class,
            UserSuggestionService.class, ValnevelBannerService.class, VideoService.class,
            PointTaskService.class);

    /**
     * The app's tables in the local database.
     */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends ITableEntity>> TABLE_ENTITIES = Arrays.<Class<? extends ITableEntity>>asList(
            BookHistoryEntity.class, BrowseProgressEntity.class, ChatEntity.class, ChatSessionEntity.class,
            CircleEntity.class, ExamItemEntity.class, ExcerciseEntity.class, OfflineVideoEntity.class, PaperEntity.class,
            ResourceIdentityEntity.class, ResourceTaskEntity.class, SelectionEntity.class,
            VideoDownLoadEntity.class, VideoEntity.class, VideoRecourdEntity.class);

    /**
     * The one-instance beans (@SingleBean), made at start.
     */
    private static final List<Class> SINGLE_BEANS = Arrays.<Class>asList(
            BrowseProgressDAOImpl.class, CacheDAOImpl.class, ChatDAOImpl.class, ChatSessionDAOImpl.class,
            ExamDAOImpl.class, OfflineVideoDAOImpl.class, VideoDAOImpl.class, VideoRecourdDAOImpl.class,
            ZZMSharedPreferenceManager.class, RedPointService.class, QiNiuStorge.class,
            SharedPreferenceUtil.class, SharedPreferenceStoreManager.class);

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidBase.init(createAppConfig());
        // The image loader that screens (the guide, exam images) show their pictures with.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerBeans();
        init();
        checkAppVersion();
    }

    /**
     * The configuration the base library is set up with.
     */
    protected AppConfig createAppConfig() {
        AppConfig config = new AppConfig();
        config.setContext(this);
        config.setHost(DEFAULT_HOST);
        config.setAppName(String.valueOf(getApplicationInfo().loadLabel(getPackageManager())));
        config.setAppVersion(getAppVersionCode());
        config.setAppSignHeyHash(getSignatureHash());
        config.setChannel(getChannel());
        config.setHasUser(true);
        config.setScanPackage(getPackageName());
        config.setSqliteDbName(SQLITE_DB_NAME);
        config.setSqliteVersion(highestTableVersion(TABLE_ENTITIES));
        config.setAttachHandler(new SessionAttachHandler(this));
        for (Class<? extends ITableEntity> entity : TABLE_ENTITIES) {
            config.addTableEntity(entity);
        }
        for (Class<? extends IRPCService> service : RPC_SERVICES) {
            config.addRpcService(service);
        }
        for (Class bean : SINGLE_BEANS) {
            config.addSingleBean(bean);
        }
        return config;
    }

    /**
     * Registers the app's beans with BeanManager; runs after the base library is set up.
     */
    protected void registerBeans() {
    }

    /**
     * Sets the app up; runs after registerBeans.
     */
    protected void init() {
    }

    /**
     * Runs once when the app starts with a version (newVersion) other than the one that ran last
     * (oldVersion, 0 when none ran before). Returns whether the upgrade is done; when it is not, it
     * runs again at the next start.
     */
    public boolean onUpgrade(int oldVersion, int newVersion) {
        return true;
    }

    @Override
    public OfflineResourceManager getOfflineResourceManager() {
        return DownloadManager.getInstance();
    }

    /**
     * Calls onUpgrade when the stored version differs from the running one, and stores the running
     * one once the upgrade is done.
     */
    private void checkAppVersion() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int oldVersion = prefs.getInt(KEY_APP_VERSION, 0);
        int newVersion = getAppVersionCode();
        if (oldVersion == newVersion) {
            return;
        }
        boolean done;
        try {
            done = onUpgrade(oldVersion, newVersion);
        } catch (RuntimeException e) {
            Logger.e(TAG, "upgrade from " + oldVersion + " to " + newVersion + " failed", e);
            done = false;
        }
        if (done) {
            prefs.edit().putInt(KEY_APP_VERSION, newVersion).commit();
        } else {
            Logger.w(TAG, "upgrade from " + oldVersion + " to " + newVersion + " not done, retried at next start");
        }
    }

    private PackageInfo getPackageInfo(int flags) {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's version code from its package; 0 when the package can't be read.
     */
    private int getAppVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The hash of the certificate the app is signed with; 0 when it is unsigned.
     */
    @SuppressWarnings("deprecation")
    private int getSignatureHash() {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return 0;
        }
        return info.signatures[0].hashCode();
    }

    /**
     * The channel from the manifest's meta-data; "" when it names none.
     */
    private String getChannel() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object channel = appInfo.metaData.get(META_CHANNEL);
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "no meta-data: " + e.getMessage());
        }
        return "";
    }

    /**
     * The database version is the highest version of its tables, so that a table whose version
     * was raised is upgraded.
     */
    private static int highestTableVersion(List<Class<? extends ITableEntity>> entities) {
        int version = 1;
        for (Class<? extends ITableEntity> entity : entities) {
            TableEntity table = entity.getAnnotation(TableEntity.class);
            if (table != null && table.version() > version) {
                version = table.version();
            }
        }
        return version;
    }

    /**
     * Sends the signed-in user's session (_tid) and this device's id (_pid) with every request.
     */
    static class SessionAttachHandler extends DefaultRPCAttachHandler {

        private final Context context;
        private String phoneId;

        SessionAttachHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected String getSessionId() {
            return UserManager.getInstance().getSessionId();
        }

        /**
         * The device's Android id; a random id kept in the app's storage when the device has none.
         */
        @Override
        protected synchronized String getPhoneUUId() {
            if (phoneId == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(androidId)) {
                    phoneId = androidId;
                } else {
                    SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    phoneId = prefs.getString(KEY_PHONE_ID, null);
                    if (phoneId == null) {
                        phoneId = UUID.randomUUID().toString();
                        prefs.edit().putString(KEY_PHONE_ID, phoneId).commit();
                    }
                }
            }
            return phoneId;
        }
    }
}
