package cn.valnevel.saas;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shell's packages as React Native takes them: MainApplication's list, each package's modules
 * and view managers made with one ReactApplicationContext of the running MainApplication. For the
 * tests and the start that run with MainApplication as the application (ShellTestRunner).
 */
public final class ShellPackages {

    public final ReactApplicationContext context = new ReactApplicationContext(MainApplication.getInstance());
    private final List<ReactPackage> packages = MainApplication.getInstance().createAdditionalReactPackages();

    public List<ReactPackage> all() {
        return packages;
    }

    /** The package of that class in MainApplication's list. */
    public <T extends ReactPackage> T find(Class<T> type) {
        for (ReactPackage p : packages) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        throw new AssertionError("MainApplication lists no " + type.getName());
    }

    /** The native module of that JS name, made by the package of that class. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(Class<? extends ReactPackage> packageType, String name) {
        for (NativeModule m : find(packageType).createNativeModules(context)) {
            if (m.getName().equals(name)) {
                return (T) m;
            }
        }
        throw new AssertionError(packageType.getSimpleName() + " makes no module " + name);
    }

    public List<ViewManager> viewManagers(Class<? extends ReactPackage> packageType) {
        return find(packageType).createViewManagers(context);
    }

    /** What a module sends back to JS through a Promise or a Callback. */
    public static class Answer implements Promise, Callback {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile boolean resolved;
        public volatile Object value;
        public volatile Object[] args;
        public volatile String code;
        public volatile String message;
        public volatile Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
            resolved = true;
            done.countDown();
        }

        @Override
        public void reject(String code, String message, Throwable e) {
            this.code = code;
            this.message = message != null ? message : e != null ? e.getMessage() : null;
            error = e;
            done.countDown();
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, null);
        }

        @Override
        public void reject(String code, Throwable e) {
            reject(code, null, e);
        }

        @Override
        public void reject(String message) {
            reject(null, message, null);
        }

        @Override
        public void reject(Throwable e) {
            reject(null, null, e);
        }

        @Override
        public void invoke(Object... args) {
            this.args = args;
            done.countDown();
        }

        /** Waits up to 10 s for the answer; false if none came. */
        public boolean await() throws InterruptedException {
            return done.await(10, TimeUnit.SECONDS);
        }

        @Override
        public String toString() {
            if (args != null) {
                return "callback " + Arrays.deepToString(args);
            }
            if (done.getCount() > 0) {
                return "no answer";
            }
            return resolved ? "resolved " + value : "rejected " + (code != null ? code + ": " : "") + message;
        }
    }
}
