/*
 * Shows the free and total space of a storage root and widens a progress view to the used share of
 * the screen width. The no-argument renderSize reads the root from AppSettings and also runs at
 * inflation. Any exception hides the view.
 */
package com.valrevio.kdtk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.FileSizeUtils;

/**
 * 缓存空间自定义
 * 
 */
public class StorageSpaceView extends BaseCustomView {
	private View progressView;
	private TextView sizeText;

	public StorageSpaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StorageSpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StorageSpaceView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_storage_space, this);
		progressView = findViewById(R.id.view_progress);
		sizeText = (TextView) findViewById(R.id.tv_store_size);

		renderSize();
	}

	public void renderSize() {
		renderSize(AppSettings.getInstance().getCurrentRootStorage());
	}

	@SuppressLint("NewApi")
	public void renderSize(String nativeRootPath) {
		try {
			StatFs nativeStatFS = new StatFs(nativeRootPath);
			// API 18 以下使用旧接口
			long blockSize;
			long blockCount;
			long availableCount;
			if (Build.VERSION.SDK_INT >= 18) {
				blockSize = nativeStatFS.getBlockSizeLong();
				blockCount = nativeStatFS.getBlockCountLong();
				availableCount = nativeStatFS.getAvailableBlocksLong();
			} else {
				blockSize = nativeStatFS.getBlockSize();
				blockCount = nativeStatFS.getBlockCount();
				availableCount = nativeStatFS.getAvailableBlocks();
			}

			// Both sizes are products of longs, so large volumes are not limited to int range.
			long blockTotalSize = blockSize * blockCount;
			String blockTotalSizeStr = FileSizeUtils
					.getFormatSize(blockTotalSize);

			long availableSize = blockSize * availableCount;
			String availableSizeStr = Formatter.formatFileSize(getContext(),
					availableSize);

			sizeText.setText("剩余空间：" + availableSizeStr + "/总空间："
					+ blockTotalSizeStr);

			// 设置已使用空间的位置
			long userSize = blockTotalSize - availableSize;
			// The cast requires progressView's layout params to be FrameLayout ones; otherwise the
			// exception is caught and the view is hidden.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressView
					.getLayoutParams();
			// Example: 64 GB total and 16 GB free gives 0.75, so on a 1080 px wide screen the bar
			// is 810 px. With a total of 0 the ratio is NaN and the width becomes 0.
			float userRate = userSize * 1.0f / blockTotalSize;
			float realUseage = userRate
					* getResources().getDisplayMetrics().widthPixels;
			params.width = (int) realUseage;
			progressView.setLayoutParams(params);
			this.setVisibility(VISIBLE);
		} catch (Exception e) {
			// Any failure, such as a bad path passed to StatFs, hides the whole view. A later
			// successful call makes it visible again.
			this.setVisibility(GONE);
		}
	}
}
