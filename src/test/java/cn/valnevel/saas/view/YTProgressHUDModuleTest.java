/*
 * A Robolectric test that resumes a MainActivity in the shell context so the YTProgressHUD module
 * has a screen, then shows, updates and dismisses its dialog. Each call is followed by a run of
 * the main looper, so that work the module posts there is done before the check.
 */
package cn.valnevel.saas.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import cn.valnevel.saas.MainActivity;
import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.SaasReactPackage;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** YTProgressHUD shows one waiting indicator over the current screen and dismisses it. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class YTProgressHUDModuleTest {

    @Test
    public void showsAndDismisses() {
        ShellPackages shell = new ShellPackages();
        YTProgressHUDModule hud = shell.module(SaasReactPackage.class, "YTProgressHUD");
        shell.context.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());

        hud.show("Loading");
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second show must reuse the dialog that is already showing and change only its message.
        hud.show("Saving");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals("Saving", shadowOf(dialog).getMessage().toString());

        // Dismiss hides that same dialog instance.
        hud.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
