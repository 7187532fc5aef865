/*
 * Shows a white bottom bar for the bookshelf edit mode, with delete and cancel buttons.
 * bindActions routes both buttons to one listener, which has to tell them apart, for example by
 * view id. render shows the bar and updates the delete label from the selected count.
 */
package com.valrevio.zzm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrevio.zzm.R;

public class BookShelfBottomBar extends RelativeLayout {

	public BookShelfBottomBar(Context context) {
		super(context);
		init(context);
	}

	public BookShelfBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BookShelfBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Button deleteButton;
	private View cancelButton;

	private void init(Context context) {
		setBackgroundColor(Color.WHITE);
		inflate(context, R.layout.view_book_shelf_bottom_bar, this);
		cancelButton = findViewById(R.id.btn_cancel);
		deleteButton = (Button) findViewById(R.id.btn_delete);

		// Swallow clicks so they do not reach the views below the bar
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void bindActions(OnClickListener listener) {
		deleteButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
	}

	@SuppressLint("ResourceAsColor")
	public void render(int count) {
		// render also makes the bar visible, so callers do not need to set visibility first.
		setVisibility(VISIBLE);
		// With nothing selected, the plain delete label is shown, dimmed to 30% and disabled.
		// Otherwise the count is placed into delete_format (3 selected books give that format with
		// 3), and the button is opaque and enabled.
		if (count == 0) {
			deleteButton.setText(getContext().getString(R.string.delete2));
			deleteButton.setAlpha(0.3f);
			deleteButton.setEnabled(false);
		}
		else {
			deleteButton.setText(getContext().getString(R.string.delete_format,count));
			deleteButton.setEnabled(true);
			deleteButton.setAlpha(1);
		}
	}
}
