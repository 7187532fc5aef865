/* Stand-in: the repackaged Glide 4's SimpleTarget under the obfuscated name the app's code uses (a(Z, b_2) = onResourceReady, a(Drawable) = onLoadFailed); hands on to Glide 3.7.0's SimpleTarget. */
package com.d.a.g.a;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.d.a.g.b.b_2;

public abstract class c_2<Z> extends SimpleTarget<Z> {

    public abstract void a(Z resource, b_2<? super Z> transition);

    public void a(Drawable errorDrawable) {
    }

    @Override
    public void onResourceReady(Z resource, final GlideAnimation<? super Z> glideAnimation) {
        b_2<? super Z> transition = null;
        if (glideAnimation instanceof b_2) {
            transition = (b_2<? super Z>) glideAnimation;
        } else if (glideAnimation != null) {
            transition = new b_2<Z>() {
                @Override
                public boolean animate(Z current, ViewAdapter adapter) {
                    return glideAnimation.animate(current, adapter);
                }
            };
        }
        a(resource, transition);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(errorDrawable);
    }
}
