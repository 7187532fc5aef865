package com.valrevio.kit;

/**
 * What the AR engine (Vuforia) needs to be present: its entry class, whose loading loads the
 * engine's native library.
 */
public class VuforiaHelper {

    static final String ENGINE_CLASS = "com.qualcomm.vuforia.Vuforia";

    private VuforiaHelper() {
    }

    public static SoFileChecker.Params makeVuforiaParams() {
        return new SoFileChecker.Params(ENGINE_CLASS);
    }
}
