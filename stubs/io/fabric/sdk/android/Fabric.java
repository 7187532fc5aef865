/* Stand-in for the Fabric SDK's Fabric (not served): only the members the app calls. Nothing is reported anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** Holds the kits it is given; no kit sends anything. */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric(kits == null ? new Kit[0] : kits);
    }
}
