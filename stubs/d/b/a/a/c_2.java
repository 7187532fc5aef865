/* Stand-in: KeyboardVisibilityEvent under the obfuscated name the app's code uses (registerEventListener giving a g_2); hands on to net.yslibrary.android.keyboardvisibilityevent. */
package d.b.a.a;

import android.app.Activity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class c_2 extends KeyboardVisibilityEvent {

    public static g_2 registerEventListener(Activity activity, d_2 listener) {
        final Unregistrar unregistrar = KeyboardVisibilityEvent.registerEventListener(activity, listener);
        return new g_2() {
            @Override
            public void unregister() {
                unregistrar.unregister();
            }
        };
    }
}
