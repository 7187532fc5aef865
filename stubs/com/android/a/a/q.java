/* Stand-in: Volley's toolbox NoCache under the obfuscated name the app's code uses; hands on to com.android.volley. */
package com.android.a.a;

import com.android.volley.toolbox.NoCache;

public class q extends NoCache {
}
