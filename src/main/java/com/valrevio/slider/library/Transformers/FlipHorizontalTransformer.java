/*
 * Flips each page about its vertical centre axis by 180 degrees per page of offset. A page turned
 * more than 90 degrees either way is hidden, so position 0.6 (108 degrees) is invisible.
 */
package com.valrevio.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer {

	@Override
	protected void onTransform(View view, float position) {

		float rotation = 180f * position;

		ViewHelper.setAlpha(view, rotation > 90f || rotation < -90f ? 0 : 1);
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setRotationY(view, rotation);
	}
}
