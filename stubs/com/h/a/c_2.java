/* Stand-in: the scalable video view's ScalableType enum (android-scalablevideoview, not served) under the obfuscated name the app's code uses; only the constants the code names. */
package com.h.a;

public enum c_2 {
    LEFT_TOP,
    FIT_XY,
    FIT_CENTER,
    CENTER_CROP
}
