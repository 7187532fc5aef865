/* Stand-in: the support library's AppCompatImageView under the obfuscated name the app's code uses; hands on to android.support.v7.widget.AppCompatImageView. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class p extends AppCompatImageView {

    public p(Context context) {
        super(context);
    }

    public p(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
