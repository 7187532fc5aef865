/*
 * Fades each page by its pager position: full alpha at position 0, falling linearly towards 0 at
 * -1 or 1, and 0.6 for pages farther away.
 */
package com.valrevio.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {

		if (position < -1 || position > 1) {
			ViewHelper.setAlpha(view, 0.6f);
		} else if (position <= 0 || position <= 1) {
			ViewHelper.setAlpha(view, position <= 0 ? position + 1 : 1 - position);

		} else if (position == 0) {
			ViewHelper.setAlpha(view, 1);
		}
	}
}
