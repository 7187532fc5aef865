/*
 * Robolectric tests that take three modules from SaasReactPackage by their bridge names and check
 * the effect of each: the channel answer, the requested orientation of the resumed activity, and
 * what a JS error report turns into. The crash handler acts on isFatal. A non-fatal report is
 * logged as a warning carrying a throwable built from the report. A fatal one is thrown back as a
 * JavascriptException.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import cn.valnevel.saas.MainActivity;
import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.SaasReactPackage;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.common.JavascriptException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The small modules of SaasReactPackage: channel, orientation lock and JS crash reports. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class ShellUtilModulesTest {

    @Test
    public void channelHelperGivesInstallChannel() throws Exception {
        MTAChannelHelper channel = new ShellPackages().module(SaasReactPackage.class, "MTAChannelHelper");
        ShellPackages.Answer answer = new ShellPackages.Answer();
        channel.getMTAChannel(answer);
        // The app's manifest names no InstallChannel, so the shell's own channel stays.
        assertEquals("valnevel", answer.value);
    }

    @Test
    public void orientationListenerLocksCurrentScreen() {
        ShellPackages shell = new ShellPackages();
        OrientationListener orientation = shell.module(SaasReactPackage.class, "OrientationListener");
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module locks whichever activity the shell context has resumed, so this must come
        // before the lock calls.
        shell.context.onHostResume(screen);
        orientation.lockToLandscape();
        // Landscape follows the sensor, while portrait is fixed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        orientation.lockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    @Test
    public void crashHandlerRecordsJsException() {
        CrashHandler handler = new ShellPackages().module(SaasReactPackage.class, "CrashlyticsRNHandler");
        JavaOnlyArray stack = JavaOnlyArray.of(
                JavaOnlyMap.of("methodName", "render", "lineNumber", 42, "column", 7, "file", "index.bundle"));
        // nanoTime makes the message unique, so only this test's log entry can match in the scan
        // below.
        String message = "TypeError: book is undefined " + System.nanoTime();
        handler.recordException(JavaOnlyMap.of("message", message, "parsedStack", stack, "isFatal", false,
                "hotFixMode", "full", "hotFitVersion", "3"));
        ShadowLog.LogItem logged = null;
        // Scans every entry under the tag and keeps the last warning whose throwable message
        // starts with this message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.type == Log.WARN && item.throwable != null && item.throwable.getMessage().startsWith(message)) {
                logged = item;
            }
        }
        assertTrue("non-fatal report logged", logged != null);
        StackTraceElement frame = logged.throwable.getStackTrace()[0];
        // The first frame is built from the parsed stack's map: method "render" and lineNumber 42
        // give "render@42".
        assertEquals("render@42", frame.getMethodName());
        // The file name is the message followed by "[" + hotFitVersion + "->" + hotFixMode + "]",
        // here "[3->full]". Column 7 becomes the frame's line number.
        assertEquals(message + "[3->full]", frame.getFileName());
        assertEquals(7, frame.getLineNumber());

        try {
            // With isFatal true and an empty stack, the handler must throw a JavascriptException
            // whose message starts with the report's message.
            handler.recordException(JavaOnlyMap.of("message", "fatal", "parsedStack", new JavaOnlyArray(), "isFatal", true,
                    "hotFixMode", "full", "hotFitVersion", "3"));
            fail("a fatal JS error is thrown on");
        } catch (JavascriptException expected) {
            assertTrue(expected.getMessage().startsWith("fatal"));
        }
    }
}
