/*
 * Tilts each page around its top-centre point by -15 degrees per page of offset, so position 1
 * gives -15 and -1 gives 15. It clears any translation and returns true from isPagingEnabled.
 */
package com.valrevio.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {

	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		final float rotation = ROT_MOD * position;

		ViewHelper.setPivotX(view, width * 0.5f);
		ViewHelper.setPivotY(view, 0);
		ViewHelper.setTranslationX(view, 0);
		ViewHelper.setRotation(view, rotation);
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
}
