/* Stand-in: the repackaged Glide 4's Transition under the obfuscated name the app's code uses; hands on to Glide 3.7.0's GlideAnimation. */
package com.d.a.g.b;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface b_2<R> extends GlideAnimation<R> {
}
