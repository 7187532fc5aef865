/*
 * A row that shows caller-supplied text alongside the current storage path from AudioPathUtil.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.AudioPathUtil;

/**
 * 缓存路径自定义
 */
public class StoragePathView extends BaseControlView {

	private TextView contentText;
	private TextView storageText;

	public StoragePathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoragePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoragePathView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_storage_path, this);
		contentText = (TextView) findViewById(R.id.text_content);
		storageText = (TextView) findViewById(R.id.text_storage);
		// Filled at inflation so the path shows before any render call.
		storageText
				.setText(AudioPathUtil.getCurrentStoragePath());
	}

	public void render(String content) {
		contentText.setText(content);
		// Read again on each render, so a path that changed after inflation is shown.
		storageText
				.setText(AudioPathUtil.getCurrentStoragePath());
	}
}
