/* Stand-in: glide-transformations' BlurTransformation under the obfuscated name the app's code uses; hands on to jp.wasabeef.glide.transformations 1.0.6 with Glide's bitmap pool. */
package c.a.a.a;

import android.content.Context;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class a_2 extends BlurTransformation {

    public a_2(Context context, int radius) {
        super(context, Glide.get(context).getBitmapPool(), radius);
    }
}
