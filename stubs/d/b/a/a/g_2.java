/* Stand-in: KeyboardVisibilityEvent's Unregistrar under the obfuscated name the app's code uses; hands on to net.yslibrary.android.keyboardvisibilityevent. */
package d.b.a.a;

import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public interface g_2 extends Unregistrar {
}
