/*
 * Shows a bitmap full screen in a gesture image view and closes when it is tapped. The bitmap is
 * read from BeanManager under IMAGE_KEY, so the caller has to store it there before this activity
 * starts.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.polites.android.GestureImageView;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.R;

public class ScaleImageActivity extends Activity {
	public static final String IMAGE_KEY = "image";
	private GestureImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_img);
		Bitmap bitmap = (Bitmap) BeanManager.getParam(IMAGE_KEY);
		imageView = (GestureImageView) findViewById(R.id.image);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single tap ends the activity and returns to the previous screen.
				finish();
			}
		});
	}

}
