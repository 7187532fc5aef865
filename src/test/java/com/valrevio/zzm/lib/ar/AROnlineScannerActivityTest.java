/*
 * Covers the online AR scanner reached by tapping a book in the AR book list for user 1501. One
 * test saves a book whose four AR parts are marked ready, opens its scanner and waits for the
 * not-found prompt. Another points book 1517's four content URLs at a local HTTP server and checks
 * that tapping "继续加载" downloads all four files, marks them ready and writes that state to storage.
 * The last test checks that a destroyed scanner no longer gets a progress callback after a book
 * check. openScannerFromTheList holds the shared steps of tapping a titled row and building the
 * scanner from the intent it starts.
 */
package com.valrevio.zzm.lib.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.BookDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/**
 * A book whose AR content is in opens the scanner, which runs on the tracker stand-in and finds nothing; a
 * book whose content is not in fetches it on 继续加载.
 */
@RunWith(RobolectricTestRunner.class)
public class AROnlineScannerActivityTest {

    private TestApp user;

    @Before
    public void signIn() throws Exception {
        user = new TestApp("/standin/listhosts.json");
        TestApp.signIn("13800001501", "host1501");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void scansWithTheTrackerStandInAndSaysNothingWasFound() throws Exception {
        BookDTO book = new BookDTO();
        book.setId(1514L);
        book.setName("物理AR实验");
        ARBook kept = new ARBook();
        // The book is built from a DTO and every AR part is marked ready, so the list treats its
        // content as present and opens the scanner directly.
        ARBook.initFromDTO(kept, book);
        kept.setArXmlReady(true);
        kept.setArDataReady(true);
        kept.setArMapReady(true);
        kept.setArResReady(true);
        File dataset = new File(kept.getArXmlPath());
        dataset.getParentFile().mkdirs();
        // An empty file is created at the XML path so that a file exists where the book expects
        // its dataset.
        new FileOutputStream(dataset).close();
        BookUpdateManager.getInstance().saveARBook(kept);
        // Saving and then checking for updates makes the AR list see the kept book when it loads.
        BookUpdateManager.getInstance().checkBookUpdate();

        ARBookActivity books = Robolectric.buildActivity(ARBookActivity.class).setup().get();
        TestApp.waitForShown(books, "物理AR实验");
        // The list is reached by fixed layout position, the second child of the fragment's first
        // child, so a layout change breaks this lookup.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) books.findViewById(R.id.fragment))
                .getChildAt(0)).getChildAt(1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records started activities instead of launching them, so the scanner is
        // built by hand from the recorded intent.
        Intent toScanner = shadowOf(books).getNextStartedActivity();
        AROnlineScannerActivity scanner = Robolectric.buildActivity(AROnlineScannerActivity.class, toScanner)
                .setup().get();
        List<String> texts = TestApp.waitForShown(scanner, "请将摄像头对准书中带AR标识的图片");
        assertTrue(texts.toString(), texts.contains("请将摄像头对准书中带AR标识的图片"));
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.btnFlashLight).getVisibility());
        // Ten ticks of 60 keep the scanner running long enough to give up and show its not-found
        // message.
        for (int i = 0; i < 10; i++) {
            TestApp.tick(60);
        }
        texts = TestApp.waitForShown(scanner, "没有识别到AR图片，请对准书中带AR标识的图片");
        assertTrue(texts.toString(), texts.contains("没有识别到AR图片，请对准书中带AR标识的图片"));
    }

    @Test
    public void continueLoadingFetchesTheBooksArContentAndKeepsIt() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back when building the
        // URLs.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/ar-1517/", exchange -> {
            // Each file's body is its own request path, for example "/ar-1517/map.json", so the
            // content check below can tell which URL filled which file.
            byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        try {
            String at = "http://127.0.0.1:" + files.getAddress().getPort() + "/ar-1517/";
            // The book record for 1517 gets the four content URLs served by that local server.
            user.server.byId("bookservice", 1517L).fluentPut("arXmlUrl", at + "dataset.xml")
                    .fluentPut("arDataUrl", at + "dataset.dat").fluentPut("arMapUrl", at + "map.json")
                    .fluentPut("arResUrl", at + "res.zip");
            // Book 1517 is put on the user's shelf so the AR list shows it.
            user.server.insert("userbooksservice", new JSONObject().fluentPut("userId", 1501).fluentPut("bookId", 1517));
            BookUpdateManager.getInstance().checkBookUpdate();

            AROnlineScannerActivity scanner = openScannerFromTheList("地理AR实验").get();
            assertTrue(TestApp.tap(scanner.findViewById(R.id.lyContent), "继续加载", true));

            ARBook kept = BookUpdateManager.getInstance().getARBook(1517L);
            // Readiness is set as the downloads finish, so the test polls for the resource part
            // and then checks all four parts.
            TestApp.waitUntil(1000, 10, () -> kept.isArResReady());
            assertTrue(kept.isArXmlReady() && kept.isArDataReady() && kept.isArMapReady() && kept.isArResReady());
            for (String name : new String[] {"dataset.xml", "dataset.dat", "map.json", "res.zip"}) {
                // Downloads are expected under the app's files directory in ar/1517, named after
                // each URL's last segment.
                File file = new File(new File(scanner.getFilesDir(), "ar/1517"), name);
                assertEquals(name, "/ar-1517/" + name, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
            // Reading the book back from file shows the ready state was written to storage and not
            // only kept in memory.
            assertTrue(ARBook.readFromFile(1517L).isArResReady());
        } finally {
            // The server is stopped with no delay even when an assertion fails.
            files.stop(0);
        }
    }

    @Test
    public void aClosedScannerIsNoLongerToldWhenTheBooksAreChecked() throws Exception {
        // Book 1515 is added to the shelf so the list holds a book to open.
        user.server.insert("userbooksservice", new JSONObject().fluentPut("userId", 1501).fluentPut("bookId", 1515));
        BookUpdateManager.getInstance().checkBookUpdate();
        ActivityController<AROnlineScannerActivity> opened = openScannerFromTheList("化学AR实验");
        AROnlineScannerActivity scanner = opened.get();
        // The controller takes the scanner through pause, stop and destroy, as closing the screen
        // does.
        opened.pause().stop().destroy();

        // A later check of the books (the home screen runs one) must not restart the closed screen's progress loop.
        BookUpdateManager.getInstance().checkBookUpdate();
        // The test waits until the version check is finished and then settles, so anything the
        // check posts has run before the handler is inspected.
        TestApp.waitUntil(() -> BookUpdateManager.getInstance().isVersionCheckFinished());
        TestApp.settle(5);
        // The handler and progressUpdater fields are read directly, which needs them visible to
        // this package.
        assertFalse(scanner.handler.hasCallbacks(scanner.progressUpdater));
    }

    /** Taps the book's row in the AR book list and opens the scanner that it starts, once its content view shows. */
    private static ActivityController<AROnlineScannerActivity> openScannerFromTheList(String title) throws Exception {
        ARBookActivity books = Robolectric.buildActivity(ARBookActivity.class).setup().get();
        TestApp.waitForShown(books, title);
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) books.findViewById(R.id.fragment))
                .getChildAt(0)).getChildAt(1);
        // The row is found by its title, not by position, because the list can hold several books.
        int row = list.getPositionForView(TestApp.find(list, title, true));
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        ActivityController<AROnlineScannerActivity> opened = Robolectric.buildActivity(AROnlineScannerActivity.class,
                shadowOf(books).getNextStartedActivity()).setup();
        // The controller is returned only after lyContent is shown, so callers can tap inside it
        // straight away.
        TestApp.waitUntil(1000, 10, () -> opened.get().findViewById(R.id.lyContent).isShown());
        return opened;
    }
}
