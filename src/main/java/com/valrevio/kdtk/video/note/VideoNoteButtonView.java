/*
 * Holds two note buttons, "create" and "read". The read button can be hidden, and the create
 * button's icon shows whether it is enabled. One click listener serves both buttons, and the
 * clicked button is passed to it.
 */
package com.valrevio.kdtk.video.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.view.BaseButtonView;

/**
 * 资源笔记按钮视图
 * 
 * 
 */
public class VideoNoteButtonView extends BaseButtonView {
	private ImageButton createButton;
	private ImageButton readButton;

	public VideoNoteButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoNoteButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoNoteButtonView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_video_note_btn, this);
		createButton = (ImageButton) findViewById(R.id.btn_create_note);
		readButton = (ImageButton) findViewById(R.id.btn_read_note);
	}

	/**
	 * GONE removes the read button from the layout, not just from view.
	 */
	public void showOrHideReadBtn(boolean isShow) {
		int visible = isShow ? View.VISIBLE : View.GONE;
		readButton.setVisibility(visible);
	}

	/**
	 * Both buttons share the listener. The containing view itself gets none.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		createButton.setOnClickListener(listener);
		readButton.setOnClickListener(listener);
	}

	/**
	 * Only the icon changes. The button still takes clicks when "disabled".
	 */
	public void setCreateEnable(boolean enable) {
		int resId = enable ? R.drawable.ic_create_editor
				: R.drawable.ic_create_editor_disable;
		createButton.setImageResource(resId);
	}
}
