package cn.valnevel.saas;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.inject.Injector;

import java.io.File;

import javax.inject.Named;

/**
 * Robolectric for the React Native shell, whose tests and start name MainApplication in their
 * {@code @Config}. Android's installer gives each app a native-library folder
 * ({@link ApplicationInfo#nativeLibraryDir}), which SoLoader.init reads in MainApplication.onCreate;
 * Robolectric gives none. This runner's instrumentation gives the application an existing, empty
 * one (the shell ships no native library of its own) before its onCreate runs.
 */
public class ShellTestRunner extends RobolectricTestRunner {

    private static final Injector INJECTOR = defaultInjector()
            .bind(AndroidSandbox.TestEnvironmentSpec.class, new AndroidSandbox.TestEnvironmentSpec(ShellEnvironment.class))
            .build();

    public ShellTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, INJECTOR);
    }

    public static class ShellEnvironment extends AndroidTestEnvironment {
        public ShellEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                                ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
            super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        }

        @Override
        protected android.app.Instrumentation pickInstrumentation() {
            return new RoboMonitoringInstrumentation() {
                @Override
                public void callApplicationOnCreate(Application application) {
                    ApplicationInfo info = application.getApplicationInfo();
                    File libs = new File(info.dataDir, "lib");
                    libs.mkdirs();
                    info.nativeLibraryDir = libs.getPath();
                    super.callApplicationOnCreate(application);
                }
            };
        }
    }
}
