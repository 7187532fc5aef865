/*
 * Drives UserNoteService and RPCEngine over real HTTP against a server started for each test, and
 * checks what reaches an INetDataHandler. setUp starts that server on a free port and points
 * AppConfig.HOST_PROPERTY at it. It then initialises AndroidBase with UserNoteService registered
 * and empties the cache and failed-request tables, so no test sees another's rows. Every call
 * hands the engine an Answer, and Answer.await pumps the Robolectric main looper until a success
 * or failure lands. The tests cover a save-then-query round trip, a 404 stored as a failed
 * request, an empty 200 reply, and a query answered from the cache after the server stops.
 */
package com.valrevio.base.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.httpcache.CacheEntity;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.service.Query;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.UserNetDetailEntity;
import com.valrevio.kdtk.sdk.service.UserNoteService;
import com.yt.ytdeep.client.dto.UserNoteDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The road to the server: service → RPCEngine → HTTP → stand-in server → BaseNetCallBack → handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RPCEngineTest {

    /** Collects what the road hands to a screen's data handler. */
    static class Answer<T> implements INetDataHandler<T> {
        T data;
        RPCResult<T> failure;
        /**
         * Counts bizSuccess calls. await stops at the first one, and the cache test asserts
         * exactly 1, so a second delivery would show up here.
         */
        int successes;

        @Override
        public void bizSuccess(T t) {
            data = t;
            successes++;
        }

        @Override
        public boolean bizFail(RPCResult<T> result, NetResponse<T> response) {
            failure = result;
            // Only records the result and returns false; the tests read failure and never act on
            // the return value.
            return false;
        }

        Answer<T> await() throws InterruptedException {
            // Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the main looper each
            // round so work posted to it runs. It stops early once a success or failure is
            // recorded. On timeout it still returns, leaving data and failure null for the
            // caller's asserts to catch.
            for (int i = 0; i < 1000 && successes == 0 && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // One more idle runs anything posted after the result arrived, so the asserts see a
            // settled state.
            shadowOf(Looper.getMainLooper()).idle();
            return this;
        }
    }

    private StandInServer server;
    private UserNoteService notes;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the host string is read back from the server.
        server = StandInServer.start(0, null);
        // Set before AndroidBase.init so the calls made after it go to this server.
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        AppConfig config = new AppConfig();
        config.setContext(RuntimeEnvironment.getApplication());
        config.addRpcService(UserNoteService.class);
        AndroidBase.init(config);
        notes = BeanManager.getBean(UserNoteService.class);
        // The local database outlives one test, as it outlives an activity in the app.
        LocalDbManager.getInstance().del(CacheEntity.class, new AndroidQuery());
        LocalDbManager.getInstance().del(UserNetDetailEntity.class, new AndroidQuery());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Long saveNote(String text) throws InterruptedException {
        UserNoteDTO note = new UserNoteDTO();
        note.setBookId(7L);
        note.setTxtcontent(text);
        Answer<Long> saved = new Answer<Long>();
        // Long.class gives the callback the type to parse the reply body into.
        notes.save(note, new BaseNetCallBack<Long>(saved, Long.class));
        // Null if await ran out or the save failed; callers assert on it.
        return saved.await().data;
    }

    private Answer<List<UserNoteDTO>> queryNote(Long id) throws InterruptedException {
        Query query = new Query();
        query.setId(id);
        Answer<List<UserNoteDTO>> found = new Answer<List<UserNoteDTO>>();
        // The element type UserNoteDTO is passed even though the handler receives a List; the cast
        // to Type selects the constructor taking a Type rather than a Class.
        notes.query(query, new BaseNetCallBack<List<UserNoteDTO>>(found, (Type) UserNoteDTO.class));
        return found.await();
    }

    @Test
    public void aSavedNoteIsQueriedBack() throws Exception {
        Long id = saveNote("photosynthesis needs light");
        assertNotNull(id);

        List<UserNoteDTO> found = queryNote(id).data;
        assertEquals(1, found.size());
        assertEquals("photosynthesis needs light", found.get(0).getTxtcontent());
        assertEquals(Long.valueOf(7), found.get(0).getBookId());
    }

    @Test
    public void aServerErrorReachesTheErrorPathAndTheFailedRequestIsStored() throws Exception {
        RPCEngine engine = BeanManager.getBean(RPCEngine.class);
        Answer<Long> answer = new Answer<Long>();
        // Calls the engine directly with an action path the server does not serve, so the reply is
        // a 404.
        engine.callPRCWithHandler("/usernoteservice/nosuchaction.do", false,
                Collections.singletonMap("bookId", 7L), answer);
        answer.await();

        assertNotNull(answer.failure);
        // The 404 reaches bizFail as a network error with code 9, not as a business failure.
        assertTrue(answer.failure.isNetWorkError());
        assertEquals(9, answer.failure.getErrorCode());

        List<?> stored = null;
        // The failed request reaches the table asynchronously, so the query is repeated for up to
        // about 2 seconds (200 × 10 ms).
        for (int i = 0; i < 200 && stored == null; i++) {
            Thread.sleep(10);
            stored = LocalDbManager.getInstance().querySingleTable(new AndroidQuery(), UserNetDetailEntity.class);
        }
        assertNotNull(stored);
        UserNetDetailEntity failed = (UserNetDetailEntity) stored.get(0);
        // The HTTP status is stored as text, here "404".
        assertEquals("404", failed.getState());
        assertTrue(failed.getUrl(), failed.getUrl().endsWith("/usernoteservice/nosuchaction.do"));
        assertTrue(failed.getParams(), failed.getParams().contains("bookId"));
    }

    @Test
    public void anEmptyAnswerStillReachesTheHandler() throws Exception {
        // A bare JDK server on loopback that answers every path with 200 and no body (length -1).
        HttpServer blank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        blank.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        blank.start();
        try {
            // Points at the blank server before the engine below is created; setUp sets the
            // property again before each test, so it is not restored here.
            System.setProperty(AppConfig.HOST_PROPERTY, "http://127.0.0.1:" + blank.getAddress().getPort());
            RPCConfig config = new RPCConfig();
            config.setNetTimeOut(3000);
            Answer<Long> answer = new Answer<Long>();
            new RPCEngine(config).callPRCWithHandler("/usernoteservice/add.do", false,
                    Collections.singletonMap("bookId", 7L), answer);
            // Even an empty body produces a callback, here a failure, instead of leaving await to
            // run out.
            assertNotNull(answer.await().failure);
        } finally {
            // Stopped in finally so the port closes even when the assertion fails.
            blank.stop(0);
        }
    }

    @Test
    public void aCachedQueryIsAnsweredFromTheCacheWhenTheServerIsGone() throws Exception {
        Long id = saveNote("cached note");
        // The first query reaches the server and leaves its answer in the cache.
        assertEquals(1, queryNote(id).data.size());

        // With the server stopped, only the cache can answer the next query.
        server.stop();
        Answer<List<UserNoteDTO>> again = queryNote(id);
        // Exactly one success: the cached answer, delivered once.
        assertEquals(1, again.successes);
        assertEquals("cached note", again.data.get(0).getTxtcontent());
    }
}
