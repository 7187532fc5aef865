/*
 * Exposes recordException to JavaScript through a React Native module registered as
 * "CrashlyticsRNHandler". The method drops any report whose map lacks one of five keys. It then
 * builds a label from the message's first line plus the version and mode, and turns each parsed JS
 * frame into a StackTraceElement. Finally it wraps everything in a JavascriptException, passes the
 * formatted text to a_2.a, and either throws the exception when fatal or passes it to a_2.a.
 */
package cn.valnevel.saas.util;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class CrashHandler extends ReactContextBaseJavaModule {
    private static final String TAG = CrashHandler.class.getCanonicalName();

    private ReactApplicationContext reactContext;

    public CrashHandler(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }


    @ReactMethod
    public void recordException(ReadableMap errorMap) {
        // Keys are only checked for presence, so a report that is missing any one of them is
        // silently ignored.
        if (!errorMap.hasKey("message")
                || !errorMap.hasKey("parsedStack")
                || !errorMap.hasKey("isFatal")
                || !errorMap.hasKey("hotFixMode")
                || !errorMap.hasKey("hotFitVersion")
                ) {
            return;
        }
        String messageString = errorMap.getString("message");
        ReadableArray parsedStack = errorMap.getArray("parsedStack");
        boolean isFatal = errorMap.getBoolean("isFatal");
        String hotFixMode = errorMap.getString("hotFixMode");
        String hotFitVersion = errorMap.getString("hotFitVersion");

        String simpleName = "unknown error type";
        if (!messageString.isEmpty()) {
            // A message of only "\n" splits to an empty array, so the length check keeps "unknown
            // error type" in that case.
            String[] split = messageString.split("\n");
            if (split.length > 0) {
                simpleName = split[0];
            }
        }

        // For example, message "TypeError: x\nat f", hotFitVersion "3" and hotFixMode "full" give
        // "TypeError: x[3->full]".
        simpleName += "[" + hotFitVersion + "->" + hotFixMode + "]";

        // JS stack frames mapped to Java stack elements: method@line, error name as file, column as line number
        StackTraceElement[] jstack = new StackTraceElement[parsedStack.size()];
        for (int i = 0; i < parsedStack.size(); i++) {
            ReadableMap tempMap = parsedStack.getMap(i);
            String funcName = "Unknown Function";
            if (tempMap.hasKey("methodName")) {
                funcName = tempMap.getString("methodName") + "@";
            } else {
                funcName = funcName + "@";
            }

            if (tempMap.hasKey("lineNumber")) {
                funcName = funcName + tempMap.getInt("lineNumber");
            } else {
                funcName = funcName + "0";
            }

            int lineNum = -1;
            if (tempMap.hasKey("column")) {
                lineNum = tempMap.getInt("column");
            }
            // The label built above stands in as the file name of every frame.
            jstack[i] = new StackTraceElement("", funcName, simpleName, lineNum);
        }

        com.facebook.react.common.JavascriptException e = new com.facebook.react.common.JavascriptException(com.facebook.react.util.JSStackTrace.format(messageString, parsedStack));
        e.setStackTrace(jstack);
        com.crashlytics.android.a_2.a(com.facebook.react.util.JSStackTrace.format(messageString, parsedStack));
        // A fatal error is rethrown on the calling thread after its text has been passed on. A
        // non-fatal one is handed over as an exception instead.
        if (isFatal) {
            throw e;
        } else {
            com.crashlytics.android.a_2.a(e);
        }
    }

    @Override
    public String getName() {
        return "CrashlyticsRNHandler";
    }


}
