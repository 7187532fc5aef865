/*
 * Application object for a React Native Navigation app. It installs MultiDex, initializes SoLoader
 * and supplies the list of native packages the React bridge loads. The three packages that
 * override processData are kept in fields and placed in that list as the same instances. It also
 * exposes a main-thread Handler, several named SharedPreferences files and a static accessor to
 * the running instance.
 */
package cn.valnevel.saas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import cn.valnevel.rn.imagecropper.ImageCropperPackage;
import cn.reactnative.alipay.AlipayPackage;
import cn.reactnative.modules.weibo.WeiboPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.corbt.keepawake.KCKeepAwakePackage;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.hosoft.xfei.XfeiPackage;
import com.ichong.zzy.mipush.MIPushPackage;
import com.imagepicker.ImagePickerPackage;
import com.ksyun.media.reactnative.KSYMediaPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.ocetnik.timer.BackgroundTimerPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.bridge.NavigationReactPackage;
import com.rnfs.RNFSPackage;
import com.rnlib.mta.MtaPackage;
import com.theweflex.react.WeChatPackage;
import com.zmxv.RNSound.RNSoundPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;
import io.realm.react.RealmReactPackage;
import me.vanpan.rctqqsdk.QQSDKPackage;
import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RCTPdfView;
import ui.siriwave.RNSiriWaveViewPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {
    /**
     * Bound to the main looper, so anything posted through getMainHandler runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.init(this, false);
        // The packager host is written only when isDebug is true, and isDebug below returns false.
        if (isDebug()) {
            setDebugHost();
        }
    }

    private FetchBlobDataWriter mFetchBlobPackage;

    private VideoDataWriter mVideoPackage;

    private TrackPlayerDataWriter mTrackPlayer;

    /**
     * Each call creates fresh instances and overwrites the three fields, so the fields always
     * refer to the writers in the most recently built list. Fresco is configured with downsampling
     * enabled and handed to MainReactPackage.
     */
    protected List<ReactPackage> createPackages() {
        mFetchBlobPackage = new FetchBlobDataWriter();
        mVideoPackage = new VideoDataWriter();
        mTrackPlayer = new TrackPlayerDataWriter();
        ImagePipelineConfig config = ImagePipelineConfig
                .newBuilder(this)
                .setDownsampleEnabled(true)
                .build();


        return Arrays.<ReactPackage>asList(
                new MainReactPackage(new MainPackageConfig.Builder().setFrescoConfig(config).build()),
                new RNViewShotPackage(),
                new QQSDKPackage(),
                new LinearGradientPackage(),
                new ImagePickerPackage(),
                new MIPushPackage(),
                new RealmReactPackage(),
                new RNDeviceInfo(),
                new OrientationPackage(),
                new RCTPdfView(),
                mVideoPackage,
                new RNFSPackage(),
                mFetchBlobPackage,
                new RNCameraPackage(),
                new WeChatPackage(),
                new NavigationReactPackage(),
                new KCKeepAwakePackage(),
                /**
                 *  初始化原生的扩展
                 */
                new SaasReactPackage(),
                new AlipayPackage(),
                new ImageCropperPackage(),
                new WeiboPackage(),
                new RNSoundPackage(),
                new XfeiPackage(),
                new RNSiriWaveViewPackage(),
                mTrackPlayer,
                new BackgroundTimerPackage(),
                new MtaPackage(),
                new KSYMediaPackage()
        );
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        // Delegates to createPackages, so each call yields new package instances.
        return createPackages();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes outside the
        // primary dex are loadable during startup.
        MultiDex.install(this);
    }

    public static MainApplication getInstance() {
        // instance is the static field inherited from NavigationApplication. The cast assumes this
        // class is the app's declared application class.
        return (MainApplication) instance;
    }

    public SharedPreferences getAppPreferences() {
        // The file name PREFRENCE_COMMON differs from preference.common used below, so these two
        // getters read and write separate stores.
        return getSharedPreferences("PREFRENCE_COMMON", Context.MODE_PRIVATE);
    }
    /**
     * 默认设置,文件名：preference.common
     */
    public SharedPreferences getCommonPreferences() {
        return getSharedPreferences("preference.common", Context.MODE_PRIVATE);
    }

    /**
     * 用户相关的设置,文件名：preference.user
     */
    public SharedPreferences getUserPreferences() {
        return getSharedPreferences("preference.user", Context.MODE_PRIVATE);
    }

    public void setDebugHost() {
        // The name pattern packageName_preferences is Android's default shared preferences file,
        // which is where React Native dev support reads debug_http_host.
        SharedPreferences prefs = getSharedPreferences(
                String.format("%s_preferences", getPackageName()), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("debug_http_host", "192.168.50.129:8081");
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getJSMainModuleName() {
        // Name of the JavaScript entry module that the bundle is loaded from.
        return "index";
    }
}
