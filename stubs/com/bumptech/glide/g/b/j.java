/* Stand-in: Glide 3's SimpleTarget under the obfuscated name the app's code uses (a(Exception, Drawable) = onLoadFailed, a(Drawable) = onLoadStarted, a(Z, c_2) = onResourceReady); hands on to com.bumptech.glide.request.target. */
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class j<Z> extends SimpleTarget<Z> {

    public void a(Exception e, Drawable errorDrawable) {
    }

    public void a(Drawable placeholder) {
    }

    public abstract void a(Z resource, c_2<? super Z> glideAnimation);

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        a(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, final GlideAnimation<? super Z> glideAnimation) {
        c_2<? super Z> animation = null;
        if (glideAnimation instanceof c_2) {
            animation = (c_2<? super Z>) glideAnimation;
        } else if (glideAnimation != null) {
            animation = new c_2<Z>() {
                @Override
                public boolean animate(Z current, ViewAdapter adapter) {
                    return glideAnimation.animate(current, adapter);
                }
            };
        }
        a(resource, animation);
    }
}
