/*
 * Builds the shell's React Native packages for JVM tests: MainApplication's additional package
 * list is read once, and a ReactApplicationContext over the running MainApplication is wired to
 * the inner JsSide before any package sees it. Tests call find, module or viewManagers, which hand
 * that one context to a package's factory methods, and then drive the returned modules with an
 * Answer in place of each Promise or Callback. Calls that modules make toward JS reach the dynamic
 * proxies from standIn and are appended to jsCalls. MainApplication.getInstance must already
 * return the running application when an instance is built.
 */
package cn.valnevel.saas;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleHolder;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shell's packages as React Native takes them: MainApplication's list, each package's modules
 * and view managers made with one ReactApplicationContext of the running MainApplication. For the
 * tests and the start that run with MainApplication as the application (ShellTestRunner).
 * React Native's bridge and JS engine can't run on a JVM: the context's CatalystInstance is a plain
 * stand-in whose JS modules only note each call JS would receive (an event, for one) in jsCalls.
 */
public final class ShellPackages {

    /** Each call to a JS module, as "Module.method [args]". */
    public final List<String> jsCalls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Field initializers run before the constructor, so this context already exists when JsSide is
     * attached to it; every module and view manager made later receives this same context.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(MainApplication.getInstance());
    private final List<ReactPackage> packages = MainApplication.getInstance().createAdditionalReactPackages();

    public ShellPackages() {
        // Must happen before any package is asked for modules: it makes JsSide the context's
        // bridge, so the context's lookups of JS modules and native modules reach JsSide.
        context.initializeWithInstance(new JsSide());
    }

    /** A bridge interface whose calls answer nothing; a JS module's calls are noted in jsCalls. */
    private <T> T standIn(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's own methods get identity answers: equals is true only for the same proxy,
            // hashCode is the identity hash, and toString gives the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Every method of a JS module interface is recorded, whatever it is. The proxy passes
            // args as null for a method with no parameters, so such a call is noted as
            // "Module.method null".
            if (JavaScriptModule.class.isAssignableFrom(type)) {
                jsCalls.add(type.getSimpleName() + "." + method.getName() + " " + Arrays.deepToString(args));
                return null;
            }
            // For other bridge interfaces, boolean methods answer false, because a null could not
            // be unboxed to boolean. Methods returning an interface get a fresh proxy of that
            // interface, so chained calls keep working; every other return type gets null.
            Class<?> answer = method.getReturnType();
            return answer == boolean.class ? Boolean.FALSE : answer.isInterface() ? standIn(answer) : null;
        }));
    }

    /** The JS side of the bridge: no bundle runs; JS modules note their calls. */
    private class JsSide implements CatalystInstance {
        /**
         * Starts empty; getNativeModules hands out this list itself, and getNativeModule searches
         * it with isInstance, so a superclass or interface type matches the first module that
         * implements it.
         */
        private final List<NativeModule> modules = new ArrayList<>();

        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            return standIn(jsInterface);
        }

        @Override
        public ReactQueueConfiguration getReactQueueConfiguration() {
            return standIn(ReactQueueConfiguration.class);
        }

        @Override
        public Collection<NativeModule> getNativeModules() {
            return modules;
        }

        @Override
        public <T extends NativeModule> boolean hasNativeModule(Class<T> type) {
            return getNativeModule(type) != null;
        }

        @Override
        public <T extends NativeModule> T getNativeModule(Class<T> type) {
            for (NativeModule m : modules) {
                if (type.isInstance(m)) {
                    return type.cast(m);
                }
            }
            return null;
        }

        @Override
        public void runJSBundle() {
        }

        @Override
        public boolean hasRunJSBundle() {
            return false;
        }

        @Override
        public String getSourceURL() {
            return null;
        }

        @Override
        public void invokeCallback(int callbackID, NativeArray arguments) {
        }

        @Override
        public void callFunction(String module, String method, NativeArray arguments) {
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isDestroyed() {
            return false;
        }

        @Override
        public void initialize() {
        }

        @Override
        public <T extends JSIModule> T getJSIModule(Class<T> type) {
            return null;
        }

        @Override
        public void extendNativeModules(NativeModuleRegistry registry) {
        }

        @Override
        public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        }

        @Override
        public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        }

        @Override
        public void registerSegment(int segmentId, String path) {
        }

        @Override
        public void setGlobalVariable(String propName, String jsonValue) {
        }

        @Override
        public JavaScriptContextHolder getJavaScriptContextHolder() {
            return null;
        }

        @Override
        public void addJSIModules(List<JSIModuleHolder> modules) {
        }

        @Override
        public void handleMemoryPressure(int level) {
        }
    }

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
        // Calls createNativeModules on every lookup, so each call returns a newly made module
        // bound to the shared context; matching is on getName, the name JS uses, not on the Java
        // class.
        for (NativeModule m : find(packageType).createNativeModules(context)) {
            if (m.getName().equals(name)) {
                // Unchecked: T comes from the caller's assignment, so asking for the wrong type
                // fails with a ClassCastException where the result is assigned.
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
        /**
         * The count starts at one: the first resolve, reject or invoke releases await; later
         * answers still overwrite the fields but cannot release it again.
         */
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
            // The message falls back to the throwable's: reject("E_IO", null, new
            // IOException("disk full")) stores the message "disk full"; with both null, the
            // message stays null.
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
            // Callback arguments are checked first, then whether anything answered at all. For
            // example, reject("E_IO", "disk full") prints "rejected E_IO: disk full", and a reject
            // without a code prints "rejected " followed by just the message.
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
