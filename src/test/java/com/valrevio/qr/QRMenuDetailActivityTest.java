/*
 * Follows the 申请资源 path from a class code's result page. The option button opens a popup menu, its
 * entry starts QRMenuDetailActivity, and that screen's button shows a form dialog. Filling in a
 * name and phone and submitting must show the confirmation toast and send an applyservice request
 * with the name, the mobile number and the class's id. A second test builds the detail screen with
 * only an id and a name, and expects its button to neither close the screen nor show a dialog.
 */
package com.valrevio.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Asking for a class's resources from its page's menu (申请资源). */
@RunWith(RobolectricTestRunner.class)
public class QRMenuDetailActivityTest {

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
    public void theApplicationIsSentWithTheUsersNameAndPhone() throws Exception {
        QRResultActivity page = Robolectric.buildActivity(QRResultActivity.class,
                new Intent().putExtra("qrcode", "QR-CLASS-1160")).setup().get();
        // Waits until a resource title of the class is shown, so the page's data is loaded before
        // the menu opens.
        TestApp.waitFor(page, "班会视频");
        page.findViewById(R.id.tvOption).performClick();
        // On this page the option button opens a popup rather than a new screen, so the menu is
        // taken from the app's latest popup window.
        PopupWindow menu = shadowOf(rig.app).getLatestPopupWindow();
        TestApp.find(menu.getContentView(), "申请资源").performClick();
        QRMenuDetailActivity detail = Robolectric.buildActivity(QRMenuDetailActivity.class, TestApp.nextStarted()).setup().get();
        detail.findViewById(R.id.textView).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The form is the parent layout of the dialog's title, and its children are read by
        // position: 1 is the name field, 2 the phone field and 3 the submit button.
        LinearLayout form = (LinearLayout) TestApp.find(dialog.getWindow().getDecorView(), "申请资源：初三一班").getParent();
        ((EditText) form.getChildAt(1)).setText("李华");
        ((EditText) form.getChildAt(2)).setText("13800001107");
        form.getChildAt(3).performClick();
        TestApp.settle(50);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // Reads what the rig's server received under applyservice; only the first entry is
        // checked.
        List<JSONObject> sent = rig.server.find("applyservice", new JSONObject());
        // Joining the three fields into one string makes a mismatch print all of them; 1160
        // matches the number the scanned code ends with.
        assertEquals("李华 13800001107 1160", sent.get(0).getString("userRealName") + " "
                + sent.get(0).getString("mobile") + " " + sent.get(0).getString("bizId"));
    }

    @Test
    public void aPageOpenedWithoutAnActionTakesATapOnItsButton() throws Exception {
        // This intent carries only the id and the name, with no action extra, unlike the intent
        // the menu entry starts.
        QRMenuDetailActivity detail = Robolectric.buildActivity(QRMenuDetailActivity.class,
                new Intent().putExtra("qrid", 1160L).putExtra("qrname", "初三一班")).setup().get();
        detail.findViewById(R.id.textView).performClick();
        // Without an action, the tap leaves the screen open and shows no dialog.
        assertFalse(detail.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
