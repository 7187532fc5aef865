/*
 * Shows the total and available space of one storage path, both as text and as a disabled SeekBar.
 * setPath chooses the path and then calls refreshView. refreshView reads block counts through
 * StatFs, formats their byte sizes and moves the bar, so it needs path to be set first.
 */
package com.valrevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrevio.kdtk.R;

public class DiskSpaceLayout extends FrameLayout {

	public DiskSpaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	String path;

	protected void initView() {
		inflate(getContext(), R.layout.widget_disk_space, this);
		spaceText = (TextView) findViewById(R.id.textView);

		spaceBar = (SeekBar) findViewById(R.id.progressBar);
		// The bar is display-only, so it is disabled and the user cannot drag it.
		spaceBar.setEnabled(false);

		// UI编辑预览时的默认数据
		if(isInEditMode()) {
			if(spaceBar!=null){
				spaceBar.setMax(1000);
				spaceBar.setProgress(700);
			}
			spaceText.setText("总空间10.85GB，剩余空间32.96GB");
		}
	}

	public void setPath(String path) {
		// An empty or null path falls back to the external storage root.
		if (!TextUtils.isEmpty(path))
			this.path = path;
		else
			this.path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

		// Any failure while refreshing, such as StatFs rejecting the path, is printed rather than
		// thrown, and the old text stays.
		try {
			refreshView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextView spaceText;

	SeekBar spaceBar;

	@SuppressLint("NewApi")
	public void refreshView() {
		StatFs stat = new StatFs(path);
		long blockSize;
		long totalBlocks;
		long availableBlocks;
		// The long getters exist only from API 18. Older devices use the int versions.
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			availableBlocks = stat.getAvailableBlocks();
		}

		String totalStr = formatSize(totalBlocks * blockSize);
		String availableStr = formatSize(availableBlocks * blockSize);

		spaceText.setText("总空间" + totalStr + "/剩余空间" + availableStr);
		if (spaceBar != null) {
			// The bar counts in blocks, not bytes, so the ratio does not depend on block size.
			// With 1000 total and 700 available blocks, the bar shows 70%.
			spaceBar.setMax((int) totalBlocks);
			spaceBar.setProgress((int) availableBlocks);
		}
	}

	private String formatSize(long size) {
		return Formatter.formatFileSize(getContext(), size);
	}
}
