/*
 * Checks the picture picker reached from the feedback chat. A 400×300 blue PNG is written into the
 * media store, and the chat is opened in the user role. Choosing the album in the chat's dialog
 * records an intent for result, and that intent starts the album screen. The album's grid must
 * hold one entry. Tapping it must finish the album with RESULT_OK and a file path whose image is a
 * square with sides equal to the max_width extra the chat sent, still blue in its middle. The rig
 * is signed in before each test and stopped after it.
 */
package com.valrevio.kdtk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.valrevio.TestApp;
import com.valrevio.feedback.CustomerConversationActivity;
import com.valrevio.qr.MediaRig;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/** The feedback chat's album: the pictures on the device, one of them chosen and handed back cut to size. */
@RunWith(RobolectricTestRunner.class)
public class LoadImagesFromSDCardActivity1Test {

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
    public void aPictureOnTheDeviceIsChosenForTheChat() throws Exception {
        // a picture saved on the device's storage, in its media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "board.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH puts the entry under the shared pictures directory; insert returns the
        // content URI that the PNG bytes are then written to.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri saved = rig.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A single solid colour means any square cut from the picture stays blue, so the final
        // pixel check holds wherever the crop lands.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        OutputStream out = rig.app.getContentResolver().openOutputStream(saved);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the album opens so the PNG bytes are complete when the album
        // reads them.
        out.close();

        Intent intent = new Intent(rig.app, CustomerConversationActivity.class)
                .putExtra("role", UserSuggestionDTO.USERSUGGESTION_ROLE_USER.intValue()).putExtra("conversationId", 0L);
        CustomerConversationActivity chat = Robolectric.buildActivity(CustomerConversationActivity.class, intent)
                .setup().get();
        chat.findViewById(R.id.iv_choose_picture).performClick();
        TestApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择", false);
        // The album is built from the recorded intent instead of being started by the chat, so
        // extras such as max_width reach it exactly as the chat set them.
        ShadowActivity.IntentForResult toAlbum = shadowOf(chat).getNextStartedActivityForResult();
        LoadImagesFromSDCardActivity1 album = Robolectric.buildActivity(LoadImagesFromSDCardActivity1.class,
                toAlbum.intent).setup().get();
        GridView grid = TestApp.first(album.getWindow().getDecorView(), GridView.class);
        assertEquals(1, grid.getAdapter().getCount());

        // performItemClick needs a row view, so the adapter builds one for position 0, the only
        // row.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        String path = shadowOf(album).getResultIntent().getStringExtra("path");
        // the chat asked for a square of 60 dp: the picture's middle, made that small
        Bitmap picked = BitmapFactory.decodeFile(path);
        // With the default of 0 the size checks could not pass against a decoded picture, so the
        // extra has to be present.
        int side = toAlbum.intent.getIntExtra("max_width", 0);
        assertEquals(side, picked.getWidth());
        assertEquals(side, picked.getHeight());
        int middle = picked.getPixel(side / 2, side / 2);
        // The thresholds allow for colour drift from scaling and compression, since pure blue has
        // blue 255 and red 0; the pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 240 && Color.red(middle) < 16);
    }
}
