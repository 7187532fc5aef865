/* Stand-in: KeyboardVisibilityEvent's KeyboardVisibilityEventListener under the obfuscated name the app's code uses; hands on to net.yslibrary.android.keyboardvisibilityevent. */
package d.b.a.a;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public interface d_2 extends KeyboardVisibilityEventListener {
}
