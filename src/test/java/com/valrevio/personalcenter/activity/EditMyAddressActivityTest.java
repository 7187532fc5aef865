/*
 * Fills the address form of a signed-in user and checks what the server stored. The test opens the
 * region picker, waits for its dialog, accepts the choice with "完成", then types the remaining
 * fields and taps the save option. It waits for the toast before reading the useraddressservice
 * record, because the save finishes some time after the click.
 */
package com.valrevio.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.personalcenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The address page (reached by its intent): a region from the city.json picker is saved with the address. */
@RunWith(RobolectricTestRunner.class)
public class EditMyAddressActivityTest {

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
    public void anAddressIsSavedWithThePickedRegion() throws Exception {
        EditMyAddressActivity page = Robolectric.buildActivity(EditMyAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditMyAddressActivity.class)).setup().get();
        TestApp.settle(30);
        page.findViewById(R.id.layout_choose_region).performClick();
        // The picker dialog appears only after its data loads, so the test polls instead of
        // reading the latest dialog at once.
        Accounts.await(new TestApp.Check() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Accounts.tap(Accounts.dialog(), "完成");
        // The region text joins province, city and district with no separator, as the expected
        // concatenated value shows.
        assertEquals("北京市北京市东城区", ((TextView) page.findViewById(R.id.tv_region)).getText().toString());

        ((EditText) page.findViewById(R.id.et_consignee)).setText("李华");
        ((EditText) page.findViewById(R.id.et_contact_phone)).setText("13800000081");
        ((EditText) page.findViewById(R.id.et_detail_address)).setText("中关村大街1号");
        // Cleared so that awaitToast and the assertion below see only the toast raised by saving.
        ShadowToast.reset();
        page.findViewById(R.id.option).performClick();
        Accounts.awaitToast();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        JSONObject query = new JSONObject();
        query.put("userId", 81);
        // get(0) reads the first record found for user 81, so the check expects that record to be
        // the one this save produced.
        JSONObject saved = server.find("useraddressservice", query).get(0);
        assertEquals("北京市", saved.getString("province"));
        assertEquals("东城区", saved.getString("district"));
        assertEquals("李华", saved.getString("realName"));
    }
}
