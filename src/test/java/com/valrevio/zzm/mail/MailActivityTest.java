/*
 * Sends a letter about book 811 from the mail screen and then finds it on the mail list screen,
 * each built from its own intent with a bookId extra. setUp starts the server through Accounts and
 * signs a reader in. The test checks the success toast, that the send finishes the mail screen,
 * and that the list shows the letter with its waiting status.
 */
package com.valrevio.zzm.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** A letter to a book's editors (reached by their intents) is sent and then listed. */
@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
        Accounts.signIn("13800000081", "reader81");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSentLetterIsListed() throws Exception {
        // Both screens get the same bookId, 811, so the list shows the letter just sent for that
        // book.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), MailActivity.class).putExtra("bookId", 811L);
        MailActivity mail = Robolectric.buildActivity(MailActivity.class, write).setup().get();
        TestApp.settle(10);
        ((EditText) mail.findViewById(R.id.et_content)).setText("第三章的答案有误");
        // Clearing the recorded toasts makes the latest toast the one produced by the send.
        ShadowToast.reset();
        mail.findViewById(R.id.btn_send).performClick();
        Accounts.awaitToast();
        assertEquals("发送成功，编辑回复后会通知你", ShadowToast.getTextOfLatestToast());
        // A successful send closes the mail screen.
        assertTrue(mail.isFinishing());

        Intent read = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class).putExtra("bookId", 811L);
        MailListActivity letters = Robolectric.buildActivity(MailListActivity.class, read).setup().get();
        // The list loads from the server, so it settles before reading texts.
        TestApp.settle(50);
        List<String> shown = TestApp.texts(letters.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("第三章的答案有误"));
        // A new letter is listed with the status "等待编辑回复" next to its text.
        assertTrue(shown.toString(), shown.contains("等待编辑回复"));
    }
}
