/*
 * Checks that SaasReactPackage's view managers each build their view with a themed context over
 * ShellPackages' context, in the expected order of names and classes, and that the seek bar scales
 * seconds to progress steps.
 */
package cn.valnevel.saas;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.valnevel.saas.mediaplayer.ReactKSYVideoView;
import cn.valnevel.saas.view.TransformViewManager;
import cn.valnevel.saas.view.VideoSeekBarViewManager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The views that MainApplication's package list hands to React Native. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class ShellPackagesListTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void eachViewManagerMakesItsView() {
        ShellPackages shell = new ShellPackages();
        // Both the base context and the JS context come from the shell's ReactApplicationContext,
        // so the views reach the same application.
        ThemedReactContext themed = new ThemedReactContext(shell.context, shell.context);
        List<String> names = new ArrayList<>();
        List<Class<?>> views = new ArrayList<>();
        for (ViewManager manager : shell.viewManagers(SaasReactPackage.class)) {
            View view = manager.createView(themed, null);
            names.add(manager.getName());
            views.add(view.getClass());
            if (view instanceof VideoSeekBarViewManager.VideoSeekBar) {
                // Seconds are scaled by 1000: a duration of 12.5 gives a max of 12500, and a
                // currentTime of 3.0 gives a progress of 3000.
                manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("duration", 12.5, "currentTime", 3.0)));
                assertEquals(12500, ((VideoSeekBarViewManager.VideoSeekBar) view).getMax());
                assertEquals(3000, ((VideoSeekBarViewManager.VideoSeekBar) view).getProgress());
            }
        }
        assertEquals(List.of("VideoSeekBar", "RCTKSYVideo", "ScaleImageView", "TransformView", "SaasWebView"), names);
        assertEquals(List.of(VideoSeekBarViewManager.VideoSeekBar.class, ReactKSYVideoView.class,
                SubsamplingScaleImageView.class, TransformViewManager.TransformView.class), views.subList(0, 4));
        // Only the simple name is compared for the fifth view, whose class is not imported here.
        assertEquals("ReactWebView", views.get(4).getSimpleName());
    }
}
