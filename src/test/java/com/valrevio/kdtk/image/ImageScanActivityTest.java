/*
 * Checks code reading in the image viewer. A QR code for a known string is rendered to PNG, served
 * by the media rig and opened in the viewer as its only image. A long press on the first page's
 * picture must bring up an options dialog. Its read-code entry must start an intent carrying the
 * decoded string under qrcode. That intent must open a result page showing the matching resource
 * title.
 */
package com.valrevio.kdtk.image;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.TestApp;
import com.valrevio.qr.MediaRig;
import com.valrevio.qr.QRCodeGenerator;
import com.valrevio.qr.QRResultActivity;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/** A long press on a picture holding a code offers to read it, and reading it opens the code's page. */
@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {

    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aCodeInThePictureOpensItsPage() throws Exception {
        Bitmap code = QRCodeGenerator.generateQRCode("QR-MEDIA-1110", 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bytes are served under code.png and fileUrl gives the address the viewer loads, so
        // the decode runs on the image as fetched.
        rig.served.put("code.png", png.toByteArray());
        String address = rig.fileUrl("code.png");
        ImageScanActivity viewer = Robolectric.buildActivity(ImageScanActivity.class, new Intent()
                .putExtra("img_params", new ImageParams(address, Collections.singletonList(address)))).setup().get();
        // The pager's first child is the page for the single image, and its first child is the
        // view that takes the long press.
        ViewGroup photo = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.viewpager)).getChildAt(0);
        photo.getChildAt(0).performLongClick();
        // The dialog is polled for instead of read at once, since it need not exist yet when the
        // long press returns.
        TestApp.waitUntil(500, 0, () -> ShadowDialog.getLatestDialog() != null);
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestApp.settle(20);
        TestApp.find(options, "识别图中二维码").performClick();
        Intent opened = TestApp.nextStarted();
        // Equality with the encoded string shows the round trip from the served PNG back to text.
        assertEquals("QR-MEDIA-1110", opened.getStringExtra("qrcode"));
        QRResultActivity page = Robolectric.buildActivity(QRResultActivity.class, opened).setup().get();
        assertEquals("春 朗读视频", TestApp.waitFor(page, "春 朗读视频").getText().toString());
    }
}
