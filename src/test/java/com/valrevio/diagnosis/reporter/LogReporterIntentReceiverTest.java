/*
 * Writes one ready viewing log through DiagnosisLogger, then fires LogReporterIntentReceiver
 * twice. On a mobile connection nothing reaches the server. On Wi-Fi the log is sent and the local
 * count of ready logs drops to zero. connect sets the active network type through Robolectric's
 * connectivity shadow before each onReceive, and reported counts the server's records for this
 * resource id.
 */
package com.valrevio.diagnosis.reporter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.diagnosis.DiagnosisLogger;
import com.valrevio.diagnosis.persistance.ResourceViewLogDbHelper;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.ResourceDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The alarm's report of viewing logs: held back on a mobile network, sent on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LogReporterIntentReceiverTest {

    /**
     * Used both when logging and when querying the server, so the counts only see this test's log.
     */
    private static final long RESOURCE = 1281L;

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private void connect(int type) {
        ConnectivityManager manager = (ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network of the given type, connected and available, with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private int reported() throws InterruptedException {
        JSONObject query = new JSONObject();
        query.put("resourceId", RESOURCE);
        // Settles before counting, so a send still in flight is counted.
        TestApp.settle(50);
        return session.server.find("resviewlogservice", query).size();
    }

    @Test
    public void viewingLogsGoToTheServerOnWifiOnly() throws Exception {
        // a player ends a viewing
        DiagnosisLogger logger = new DiagnosisLogger();
        ResourceDTO resource = new ResourceDTO();
        resource.setId(RESOURCE);
        logger.setResourceDTO(resource, "http://127.0.0.1/res/1281.mp3", 2048L, null);
        // Marks the log ready and writes it to the local database that the receiver reads from.
        logger.markReadyAndPersist();
        logger.release();

        connect(ConnectivityManager.TYPE_MOBILE);
        new LogReporterIntentReceiver().onReceive(session.app, new Intent());
        // On a mobile network the ready log is held back.
        assertEquals(0, reported());

        connect(ConnectivityManager.TYPE_WIFI);
        new LogReporterIntentReceiver().onReceive(session.app, new Intent());
        // Waits until the server holds the record.
        TestApp.waitUntil(20, 0, () -> reported() != 0);
        assertEquals(1, reported());
        // Once sent, no ready logs remain locally, so the next alarm has nothing to send again.
        assertEquals(0L, new ResourceViewLogDbHelper().countReadyLogs());
    }
}
