/*
 * Runs MainApplication, its splash activity and every module of its React packages once inside
 * Robolectric, and prints what happens. start sets the order: the activity is built and drawn by
 * show, then each package is made, and callAll walks its @ReactMethods in the order inputs lists
 * them. call fills each method's arguments, waits on the main looper through idle, and turns the
 * result or failure into one printed line through explain. Errors from background threads and from
 * the module-call handler collect in the shared background list, which call clears before each
 * method.
 */
package cn.valnevel.saas;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the React Native shell as far as a JVM can host it: MainApplication with its onCreate
 * (SoLoader gets the native-library folder Android would give), the splash MainActivity (drawn to
 * target/MainActivity.png), then, as the JS bundle would, each package of MainApplication's list
 * made with a ReactApplicationContext, each module's @ReactMethods called on the inputs below, and
 * what comes back through Promise, Callback and events printed. React Native's JS engine and native
 * libraries don't run here: calls whose answers need its native maps say so and the start goes on.
 * Not a test of its own (its name keeps it out of the test run): see README.
 */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellStart {

    /**
     * Filled by the context's native-module exception handler and by the default
     * uncaught-exception handler; only its first entry is reported for a call.
     */
    private final List<Throwable> background = new ArrayList<>();

    @Test
    public void start() throws Exception {
        MainApplication app = MainApplication.getInstance();
        System.out.println("application: " + app.getClass().getName() + ", native libraries from "
                + app.getApplicationInfo().nativeLibraryDir);
        // setup takes the activity through create, start and resume. idle(50) then advances the
        // main looper by 500 ms of clock time (50 rounds of 10 ms), so work the splash posts has
        // run before show draws it.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        show(splash);

        ShellPackages shell = new ShellPackages();
        // Resuming the context with the splash activity makes it the context's current activity
        // for any module that asks for one.
        shell.context.onHostResume(splash);
        shell.context.setNativeModuleCallExceptionHandler(e -> background.add(e));
        // Replaces the default handler for the whole JVM, so exceptions thrown on a module's own
        // threads land in background as well.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background.add(e));
        // Built before any module is called, because it also writes the database rows and the
        // stored user entry.
        Map<String, Object[]> inputs = inputs(app);
        ThemedReactContext themed = new ThemedReactContext(shell.context, splash);
        for (ReactPackage reactPackage : shell.all()) {
            List<NativeModule> modules;
            List<ViewManager> views;
            // A package that throws while making its modules or views is reported and skipped, so
            // one failure does not stop the rest of the start.
            try {
                modules = reactPackage.createNativeModules(shell.context);
                views = reactPackage.createViewManagers(shell.context);
            } catch (Throwable e) {
                System.out.println("package " + reactPackage.getClass().getName() + ": not made here: " + e);
                continue;
            }
            System.out.println("package " + reactPackage.getClass().getName() + ": "
                    + modules.size() + " modules, " + views.size() + " views");
            for (NativeModule module : modules) {
                callAll(module, inputs);
            }
            for (ViewManager manager : views) {
                try {
                    View view = manager.createView(themed, null);
                    System.out.println("  view " + manager.getName() + ": " + view.getClass().getName());
                } catch (Throwable e) {
                    System.out.println("  view " + manager.getName() + ": " + explain(e));
                }
            }
        }
        System.out.println("calls to JS (events): " + shell.jsCalls);
    }

    /** The inputs JS would give, by "Module.method", in the order they are called. */
    private static Map<String, Object[]> inputs(MainApplication app) {
        // Resolved against the working directory, so the image exists only when the start runs
        // from the module's folder.
        String image = new File("src/main/res/drawable-xhdpi/start_page_img_path.png").getAbsolutePath();
        SQLiteDatabase db = app.openOrCreateDatabase("ormlite.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS book (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS note (id INTEGER PRIMARY KEY, bookId INTEGER)");
        // INSERT OR REPLACE keeps repeated starts at the same two rows per table, instead of
        // failing on duplicate ids.
        db.execSQL("INSERT OR REPLACE INTO book (id, name) VALUES (1, 'English 1'), (2, 'English 2')");
        db.execSQL("INSERT OR REPLACE INTO note (id, bookId) VALUES (1, 1), (2, 2)");
        db.close();
        app.getUserPreferences().edit().putString("login.user.info", "{\"userId\":7,\"name\":\"reader7\"}").commit();
        JavaOnlyMap crash = JavaOnlyMap.of("message", "TypeError: shelf is undefined", "parsedStack",
                JavaOnlyArray.of(JavaOnlyMap.of("methodName", "render", "lineNumber", 42, "column", 7)),
                "isFatal", false, "hotFixMode", "full", "hotFitVersion", "1");
        // A LinkedHashMap keeps insertion order, which is the call order: YTProgressHUD.show runs
        // before dismiss, and the removeRows calls run after queryListByTable has read the book
        // table.
        Map<String, Object[]> in = new LinkedHashMap<>();
        in.put("BKLFileHelper.readApptextJsonWithCallback", new Object[0]);
        in.put("BKLFileHelper.syncAppextJson", new Object[]{"{\"shelf\":\"grid\"}"});
        in.put("BKLFileHelper.readBaseInfoJsonWithCallback", new Object[0]);
        in.put("BKLFileHelper.getSourceCodeHash", new Object[0]);
        in.put("BKLFileHelper.getDataFromAssets", new Object[]{"config.json"});
        in.put("BKLFileHelper.setFabricExtraInfo", new Object[]{JavaOnlyMap.of("page", "Shelf")});
        in.put("BKLFileHelper.writeLog", new Object[]{"shelf opened"});
        in.put("BKLFileHelper.openAppSetting", new Object[0]);
        in.put("YTProgressHUD.show", new Object[]{"Loading"});
        in.put("YTProgressHUD.dismiss", new Object[0]);
        in.put("ImageColorManager.getImageColorsWithPath", new Object[]{image});
        in.put("OrientationListener.setAutoOrientationEnable", new Object[]{true});
        in.put("OrientationListener.lockToLandscape", new Object[0]);
        in.put("OrientationListener.lockToPortrait", new Object[0]);
        in.put("OrientationListener.getOrientation", new Object[0]);
        in.put("BKLNativeHelper.getUserInfoStr", new Object[0]);
        in.put("BKLNativeHelper.getClickReadDir", new Object[0]);
        in.put("BKLNativeHelper.appendFile", new Object[]{new File(app.getFilesDir(), "notes.txt").getPath(), "page 3\n"});
        in.put("BKLNativeHelper.getMimeType", new Object[]{image});
        in.put("BKLNativeHelper.openDialog", new Object[]{JavaOnlyMap.of("title", "Share to",
                "items", "[{\"value\":\"WeChat\"},{\"value\":\"QQ\"}]")});
        in.put("BKLNativeHelper.presentLocalNotification", new Object[]{JavaOnlyMap.of("alertBody", "Your lesson starts")});
        in.put("BKLNativeHelper.resetWindowStatusForKeyboard", new Object[0]);
        in.put("BKLNativeHelper.openMarketDetail", new Object[0]);
        in.put("BKLNativeHelper.downloadAndInstallApk", new Object[]{JavaOnlyMap.of("url", "http://127.0.0.1:9/update.apk", "title", "Update")});
        in.put("BKLNativeHelper.genAppRequestSign", new Object[]{JavaOnlyMap.of("path", "/book/list")});
        in.put("MigrateSQLite.queryListByTable", new Object[]{JavaOnlyMap.of("table", "book"),
                JavaOnlyArray.of("id", "name"), JavaOnlyMap.of("id", "int")});
        in.put("MigrateSQLite.removeRowsFromTable", new Object[]{JavaOnlyMap.of("table", "book"), JavaOnlyArray.of(1.0)});
        in.put("MigrateSQLite.removeRowsFromTwoTables", new Object[]{JavaOnlyMap.of("table1", "book", "table2", "note"),
                JavaOnlyArray.of(2.0), JavaOnlyArray.of(1.0, 2.0)});
        in.put("MTAChannelHelper.getMTAChannel", new Object[0]);
        in.put("CrashlyticsRNHandler.recordException", new Object[]{crash});
        in.put("RNValrevioImageCropper.openCropper", new Object[]{JavaOnlyMap.of("path", image, "width", 120, "height", 90)});
        return in;
    }

    /** Calls each @ReactMethod of the module that has an input, in the inputs' order. */
    private void callAll(NativeModule module, Map<String, Object[]> inputs) throws Exception {
        System.out.println(" module " + module.getName() + " (" + module.getClass().getName() + ")");
        // Keyed by name only, so when a module has several public @ReactMethods of one name, only
        // the last that getMethods yields is kept; getMethods also includes inherited public
        // methods.
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                methods.put(method.getName(), method);
            }
        }
        for (Map.Entry<String, Object[]> input : inputs.entrySet()) {
            // The key is split at the dot: "BKLFileHelper.writeLog" gives the module name
            // BKLFileHelper and the method writeLog.
            String[] name = input.getKey().split("\\.");
            if (name[0].equals(module.getName()) && methods.containsKey(name[1])) {
                // Removing the method means each one runs at most once, and whatever stays in the
                // map is reported below as having no input.
                call(module, methods.remove(name[1]), input.getValue());
            }
        }
        for (String left : methods.keySet()) {
            System.out.println("  " + left + ": no input given");
        }
    }

    private void call(NativeModule module, Method method, Object[] given) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        ShellPackages.Answer answer = null;
        // Promise and Callback parameters get a new Answer; the others take the given values in
        // order. A method taking (String, Promise) and given {"shelf opened"} gets the string,
        // then an Answer. If a method has two such parameters, only the last Answer is watched.
        // Too few given values throw, which the catch below reports.
        for (int i = 0, g = 0; i < types.length; i++) {
            if (types[i] == Promise.class || types[i] == Callback.class) {
                args[i] = answer = new ShellPackages.Answer();
            } else {
                args[i] = given[g++];
            }
        }
        // Cleared so that an error left over from an earlier method is not blamed on this one.
        background.clear();
        String outcome;
        try {
            method.invoke(Modifier.isStatic(method.getModifiers()) ? null : module, args);
            // These 20 rounds let work the method posted to the main thread run before the dialog
            // check and the wait below.
            idle(20);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only openDialog's dialog is answered; choosing its first item lets the method's
            // answer arrive.
            if (method.getName().equals("openDialog") && dialog != null && dialog.isShowing()) {
                System.out.println("  (dialog shows " + java.util.Arrays.toString(shadowOf(dialog).getItems()) + ", picking the first)");
                shadowOf(dialog).clickOnItem(0);
                idle(5);
            }
            // Waits up to 40 rounds, each of 5 looper steps and a 50 ms sleep (about 2.4 s of real
            // time). It stops early once the answer arrives or a background error appears; methods
            // with no Promise or Callback skip it.
            for (int i = 0; answer != null && i < 40 && answer.toString().equals("no answer") && background.isEmpty(); i++) {
                idle(5);
                Thread.sleep(50);
            }
            // A background error outranks the answer; a method with no Promise or Callback that
            // returned normally is reported as "done".
            outcome = !background.isEmpty() ? explain(background.get(0)) : answer == null ? "done" : answer.toString();
        } catch (InvocationTargetException e) {
            // Reflection wraps what the method threw; explain needs to see its cause.
            outcome = explain(e.getCause());
        } catch (Throwable e) {
            outcome = explain(e);
        }
        System.out.println("  " + method.getName() + ": " + outcome.trim().replace("\n", " "));
    }

    /** What went wrong; answers built with React Native's native maps can't be made on a JVM. */
    private static String explain(Throwable e) {
        // The whole cause chain is searched, since the linkage error can sit below a wrapping
        // exception.
        for (Throwable t = e; t != null; t = t.getCause()) {
            // (?s) lets the pattern cross line breaks in the message. A NoClassDefFoundError
            // naming com/facebook/react/bridge/WritableNativeMap matches through
            // "react/bridge/Writable", as does any message naming reactnativejni.
            if (t instanceof LinkageError && String.valueOf(t.getMessage()).matches("(?s).*(reactnativejni|react/bridge/(Native|Writable|Readable|Arguments|ReactBridge)).*")) {
                return "its answer needs React Native's native maps (Arguments.createMap), which a JVM can't make";
            }
        }
        return "failed: " + e;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Each round advances the main looper's clock by 10 ms and runs what falls due, then
            // sleeps 2 ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    private static void show(MainActivity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout gives the decor view a size without a real
        // window, so draw has pixels to fill.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target, which must already exist for FileOutputStream to open the file.
        File png = new File("target", "MainActivity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + ", splash image "
                + screen.findViewById(com.valrevio.zzm.R.id.iv_image).getClass().getSimpleName()
                + (((android.widget.ImageView) screen.findViewById(com.valrevio.zzm.R.id.iv_image)).getDrawable() != null ? " shown" : " empty")
                + ", drawn: " + png.getPath());
    }
}
