/* Stand-in: Glide 3's GlideAnimation under the obfuscated name the app's code uses; hands on to com.bumptech.glide.request.animation. */
package com.bumptech.glide.g.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c_2<R> extends GlideAnimation<R> {
}
