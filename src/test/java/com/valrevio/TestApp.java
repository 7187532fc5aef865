package com.valrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.valrevio.base.AppConfig;
import com.valrevio.qr.QRScannerActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.HomeTabActivity;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the tests share: the stand-in server with a data file, the app pointed at it, a user signed in
 * on the login screen; letting the main looper run while the network answers; the screens the app
 * starts; what a screen shows, and finding, tapping and waiting for its texts.
 */
public class TestApp {

    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the stand-in server with the data file (a resource such as "/standin/books.json"), points
     * the app at it and grants the storage permissions and any others given.
     */
    public TestApp(String dataFile, String... permissions) throws Exception {
        server = startServer(dataFile);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).grantPermissions(permissions);
    }

    /** Starts the stand-in server with the data file (a resource such as "/standin/start.json") and points the app at it. */
    public static StandInServer startServer(String dataFile) throws Exception {
        StandInServer server = StandInServer.start(0, new File(TestApp.class.getResource(dataFile).toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        return server;
    }

    public void stop() {
        server.stop();
    }

    /** The login screen with the phone and password filled in, not yet tapped. */
    public static LoginMultiActivity login(String phone, String password) {
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount(phone);
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword(password);
        return login;
    }

    /** Signs in on the login screen; answers the screen it goes on to (the home tabs). */
    public static Intent signIn(String phone, String password) throws Exception {
        login(phone, password).findViewById(R.id.login).performClick();
        Intent home = nextStarted();
        if (home == null) {
            throw new AssertionError("not signed in as " + phone);
        }
        return home;
    }

    /** Signs in and opens the home tabs the login screen goes on to. */
    public static HomeTabActivity home(String phone, String password) throws Exception {
        return open(signIn(phone, password), HomeTabActivity.class, 30);
    }

    /** Makes the service and hands it to whoever binds to it, as Android would (Robolectric hands out no binder itself). */
    public static <S extends Service> S bindService(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        S service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** Lets the main looper run what is due, pausing 10 ms for the network each round. */
    public static void settle(int rounds) throws InterruptedException {
        run(rounds, 0);
    }

    /** As settle, and moves the looper's clock on 10 ms each round, for what the app posts with a delay. */
    public static void tick(int rounds) throws InterruptedException {
        run(rounds, 10);
    }

    private static void run(int rounds, long millis) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (millis == 0) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
            }
            Thread.sleep(10);
        }
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** Waits (up to ~10 s) until the check holds, letting the main looper run once first; whether it came. */
    public static boolean waitUntil(Check check) throws Exception {
        return waitUntil(1000, 0, check);
    }

    /** As waitUntil, for up to the rounds given, moving the clock on by millis a round. */
    public static boolean waitUntil(int rounds, long millis, Check check) throws Exception {
        for (int i = 0; i < rounds; i++) {
            run(1, millis);
            if (check.done()) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the app starts, waiting for the network up to ~10 s; null when none comes. */
    public static Intent nextStarted() throws Exception {
        return nextStarted(false);
    }

    /** The next screen of the app itself it starts, passing over system ones (no component); null when none. */
    public static Intent nextScreen() throws Exception {
        return nextStarted(true);
    }

    private static Intent nextStarted(final boolean appOnly) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Check() {
            @Override
            public boolean done() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (appOnly && next[0] != null && next[0].getComponent() == null) {
                    System.out.println("passed over " + next[0]);
                    next[0] = null;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * The next screen the app starts, waiting up to ~10 s; null when a toast shows first (as when signing in
     * fails). The main looper runs once more after.
     */
    public static Intent nextStartedOrToast() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Check() {
            @Override
            public boolean done() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null || ShadowToast.getLatestToast() != null;
            }
        });
        settle(1);
        return next[0];
    }

    /** Opens the screen the intent names, which must be of the given class, and lets it load for rounds. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen, int rounds) throws Exception {
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent
                    + (intent == null ? "" : " " + intent.getExtras()));
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(rounds);
        return activity;
    }

    /** A picture of the code as an EAN-13 barcode, as a scanner's camera would see it. */
    public static Bitmap barcode(String code) throws Exception {
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 200);
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    /**
     * Opens the QR scanner that the caller has just started for a result, lets it read the code's
     * barcode, and hands what it answers back to the caller.
     */
    public static void scanBarcodeFor(Activity caller, String code) throws Exception {
        Intent toScanner = shadowOf(caller).getNextStartedActivityForResult().intent;
        if (!QRScannerActivity.class.getName().equals(toScanner.getComponent().getClassName())) {
            throw new AssertionError("expected QRScannerActivity, got " + toScanner);
        }
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, toScanner).setup().get();
        shadowOf(scanner).setCallingActivity(caller.getComponentName());
        scanner.decodeImage(barcode(code));
        settle(10);
        if (!scanner.isFinishing()) {
            throw new AssertionError("the scanner did not answer " + code);
        }
        shadowOf(caller).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the view and the views under it show. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts the activity shows laid out on a 720x1280 screen. */
    public static List<String> shown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return texts(decor);
    }

    /** Waits (up to ~10 s, letting the looper run at least once) until the view shows the text; the texts it shows. */
    public static List<String> waitForText(final View view, String text) throws Exception {
        return waitForText(new Texts() {
            @Override
            public List<String> get() {
                return texts(view);
            }
        }, text, 0);
    }

    /** As waitForText, moving the clock on, for the activity laid out. */
    public static List<String> waitForShown(final Activity activity, String text) throws Exception {
        return waitForText(new Texts() {
            @Override
            public List<String> get() {
                return shown(activity);
            }
        }, text, 10);
    }

    private interface Texts {
        List<String> get();
    }

    private static List<String> waitForText(final Texts texts, final String text, long millis) throws Exception {
        final List<List<String>> last = new ArrayList<List<String>>();
        last.add(null);
        waitUntil(1000, millis, new Check() {
            @Override
            public boolean done() {
                last.set(0, texts.get());
                return last.get(0).contains(text);
            }
        });
        return last.get(0);
    }

    /** Waits (up to ~10 s) until the activity shows the text; whether it came. */
    public static boolean shows(Activity activity, String text) throws Exception {
        return waitForText(activity.getWindow().getDecorView(), text).contains(text);
    }

    /** The shown text view whose text begins so, waiting for it up to ~5 s (null: none). */
    public static TextView waitFor(final Activity activity, final String begins) throws Exception {
        final TextView[] found = {find(activity, begins)};
        if (found[0] == null) {
            waitUntil(500, 0, new Check() {
                @Override
                public boolean done() {
                    found[0] = find(activity, begins);
                    return found[0] != null;
                }
            });
        }
        return found[0];
    }

    /** The first view of the type in the view or under it; null when none. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view whose text begins so (whole: is so); null when none. */
    public static TextView find(View view, String text, boolean whole) {
        List<TextView> found = new ArrayList<TextView>();
        matching(view, text, whole, found);
        return found.isEmpty() ? null : found.get(0);
    }

    public static TextView find(View view, String begins) {
        return find(view, begins, false);
    }

    public static TextView find(Activity activity, String begins) {
        return find(activity.getWindow().getDecorView(), begins);
    }

    /** Taps the shown text views whose text begins so (whole: is so), in order, until one takes the tap. */
    public static boolean tap(View view, String text, boolean whole) {
        List<TextView> found = new ArrayList<TextView>();
        matching(view, text, whole, found);
        for (TextView each : found) {
            if (each.performClick()) {
                return true;
            }
        }
        return false;
    }

    private static void matching(View view, String text, boolean whole, List<TextView> found) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String shows = ((TextView) view).getText().toString();
            if (whole ? shows.equals(text) : shows.startsWith(text)) {
                found.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                matching(((ViewGroup) view).getChildAt(i), text, whole, found);
            }
        }
    }
}
