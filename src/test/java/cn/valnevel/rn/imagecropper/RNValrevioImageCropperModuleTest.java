/*
 * Checks under Robolectric that the image cropper rejects options lacking a usable size. The
 * module comes from ShellPackages, each call gets its own Answer, and the error code left in that
 * Answer is compared with E_INVALID_OPTIONS.
 */
package cn.valnevel.rn.imagecropper;

import static org.junit.Assert.assertEquals;

import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The image cropper wants a path and a size before it crops. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class RNValrevioImageCropperModuleTest {

    @Test
    public void rejectsMissingSize() {
        RNValrevioImageCropperModule cropper = new ShellPackages().module(ImageCropperPackage.class, "RNValrevioImageCropper");
        ShellPackages.Answer noHeight = new ShellPackages.Answer();
        cropper.openCropper(JavaOnlyMap.of("path", "/sdcard/cover.jpg", "width", 300), noHeight);
        assertEquals("E_INVALID_OPTIONS", noHeight.code);
        // A fresh Answer keeps the first call's code from passing this check; here height is
        // present but width is 0, so a zero size must fail too.
        ShellPackages.Answer zeroWidth = new ShellPackages.Answer();
        cropper.openCropper(JavaOnlyMap.of("path", "/sdcard/cover.jpg", "width", 0, "height", 300), zeroWidth);
        assertEquals("E_INVALID_OPTIONS", zeroWidth.code);
    }
}
