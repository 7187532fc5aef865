/*
 * Runs an AR scanning screen for one book, downloading the book's AR resources first when they are
 * not ready. onCreate reads the book, builds the views and checks the native libraries; on success
 * the download and scanner listeners are registered and syncArBook decides between starting the
 * scanner and showing download progress. While downloading, progressUpdater repeats on the shared
 * handler, driven by the downloading and paused flags that onClick and onEvent toggle through the
 * continue button's "start"/"stop" tag. Once the book is ready, startScanner passes its dataset
 * path to loadDatasets, which stops the progress loop and event handling before handing over to
 * the base scanner.
 */
package com.valrevio.zzm.lib.ar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualcomm.vuforia.CameraDevice;
import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.setting.SettingActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kit.SoFileChecker;
import com.valrevio.kit.VuforiaHelper;
import com.valrevio.kit.YKParamUtil;
import com.valrevio.mediator.event.MediatorEvent;
import com.valrevio.module.ARModule;
import com.valrevio.module.ModuleManager;
import com.valrevio.module.ar.ARScannerActivity;
import com.valrevio.widget.WaveProgressBar;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AROnlineScannerActivity extends ARScannerActivity implements View.OnClickListener {

	/**
	 * Gates progressUpdater, which returns without rescheduling while this is false; only onClick
	 * sets it true, and only when the download state is 2.
	 */
	protected boolean downloading = false;
	protected boolean flashOn = false;
	/**
	 * Set by a user pause so that progressUpdater skips the failure styling for a download the
	 * user stopped on purpose.
	 */
	protected boolean paused = false;
	protected BookDTO book;
	protected ScannerViews views = new ScannerViews();
	/**
	 * Keys of the intent parameters read through YKParamUtil, released in onDestroy.
	 */
	protected Set<Long> paramKeys = new HashSet<Long>();
	protected Handler handler = new Handler();

	/**
	 * Set from syncArBook or the download listener once all four readiness flags of the book hold;
	 * it lets loadDatasets proceed even when no paths are given.
	 */
	private boolean arReady;
	
	// Type 1 resumes a paused download, any other type pauses a running one.
	public void onEvent(MediatorEvent event) {
		if (event.type == 1) {
			// The button's tag is the shared record of download state: "start" means paused, so
			// clicking resumes; otherwise only the progress views are refreshed.
			if ("start".equals(views.continueButton.getTag())) {
				// onClick changes views, so it is posted to the UI thread rather than called from
				// wherever the event is delivered.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onClick(views.continueButton);
					}
				});
			} else {
				handler.post(progressUpdater);
			}
		} else {
			if ("stop".equals(views.continueButton.getTag())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onClick(views.continueButton);
					}
				});
			} else {
				handler.post(progressUpdater);
			}
		}
	}
	
	private SoFileChecker.OnCheckListener soCheckListener = new SoFileChecker.OnCheckListener() {

		@Override
		public void onCheckedSoSucceeded() {
			if (!isFinishing()) {
				// Listeners are registered before the version-check test below, so a check that
				// finishes later is still reported through arScannerListener.
				BookUpdateManager.getInstance().registerDownloadListener(
						book.getId(), downloadListener);
				BookUpdateManager.getInstance().registerARBookScannerListener(
						arScannerListener);

				// If the version check already finished, its stop callback was missed, so it is
				// invoked directly to run syncArBook once.
				if (BookUpdateManager.getInstance().isVersionCheckFinished()) {
					arScannerListener.onARBookScannerStopped();
				}
			}
		}

		@Override
		public void onCheckedSoFailed() {
			CustomToast.showToast(R.string.vuforia_so_download_failed);
		}

	};
	protected ARBookScannerListener arScannerListener = new ARBookScannerListener() {
		@Override
		public void onARBookScannerStarted() {

		}

		@Override
		public void onARBookScannerStopped() {
			syncArBook();
		}
	};
	protected ARBookDownloader.DownloadListener downloadListener = new ARBookDownloader.DownloadListener() {

		@Override
		public void onDownloadStateChanged(long id) {
			// Events for other book ids, or any event before the book is set, are ignored.
			if (book == null) {
				return;
			}

			if (id != book.getId()) {
				return;
			}

			int state = BookUpdateManager.getInstance().getDownloadState(id);
			// Any state other than 3 with a fully ready book counts as done: the scanner starts
			// after a 500 ms delay on the handler. State 2 without readiness refreshes the
			// progress views instead.
			if (state != 3
					&& isArBookReady()) {
				arReady = true;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startScanner();
					}
				}, 500);
			} else if (state == 2) {
				if (!NetworkUtil.isNetworkConnected()) {
					CustomToast.showToast("加载失败，请检查网络后重试");
				}
				handler.post(progressUpdater);
			}
		}

	};
	// Refreshes the download progress views every 250 ms while downloading.
	protected Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Removing pending copies first keeps at most one progress loop queued, even when this
			// runnable is posted from several places.
			handler.removeCallbacks(progressUpdater);

			if (!downloading) {
				return;
			}

			long id = book.getId();
			int state = BookUpdateManager.getInstance().getDownloadState(id);
			int curIndex = BookUpdateManager.getInstance().getDownloadIndex(id);
			int total = BookUpdateManager.getInstance().getDownloadCount(id);
			int curSize = BookUpdateManager.getInstance().getCurDownloadResSize(
					id);
			int curResTotal = BookUpdateManager.getInstance()
					.getCurDownloadResTotal(id);

			// With no resource count yet, only a checking message is shown and the first palette
			// is applied.
			if (total < 1) {
				views.progressBar.setBackgroundColor(0xFFC5E4FE);
				views.progressBar.setBottomProgressColor(0xFF43A8FB);
				views.progressBar.setTopProgressColor(0xFF55B0F5);
				views.statusText.setText("正在检测资源...");
			} else if (state == 3) {

				// Percent is curSize over one hundredth of curResTotal, truncated: 500 of 2000
				// gives 500 / 20 = 25. Both must be positive to avoid dividing by zero or showing
				// an empty bar.
				if (curResTotal > 0 && curSize > 0) {
					views.progressBar.setMax(curResTotal);
					views.progressBar.setProgress(curSize);
					views.progressText
							.setText("加载完成 "
									+ (int) (curSize / (curResTotal / 100f))
									+ "%");
				}
				views.progressBar.setBackgroundColor(0xFFC5E4FE);
				views.progressBar.setBottomProgressColor(0xFF43A8FB);
				views.progressBar.setTopProgressColor(0xFF55B0F5);
				views.statusText.setText("正在更新资源包(" + curIndex + "/" + total
						+ ")，支持断点续传");
			} else {
				// Any other state shows the second palette and the failure text unless the user
				// paused or the book became ready, and resets the button to its resume form.
				boolean ready = isArBookReady();
				if (!paused && !ready) {
					views.progressBar.setBackgroundColor(0xFFFED1D2);
					views.progressBar.setBottomProgressColor(0xFFFC6769);
					views.progressBar.setTopProgressColor(0xFFFD7776);
					views.progressText.setText("加载失败，请重新加载");
				}
				views.continueButton.setTag("start");
				views.continueButton.setText("继续加载");
				views.statusText.setText("正在更新资源包(" + curIndex + "/"
						+ total	+ ")，支持断点续传");
			}

			// The loop keeps rescheduling every 250 ms until downloading is false or the callbacks
			// are removed.
			handler.postDelayed(progressUpdater, 250);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no valid book the activity finishes at once, so no listener or event registration
		// happens for it.
		book = YKParamUtil.getParam(getIntent(),
				paramKeys, "book", null);
		if (book == null) {
			CustomToast.showToast("参数错误：无效书籍");
			finish();
		} else {
			EventBus.register(this);
			
			// Views must exist before setupWindow, which adjusts the title layout's margin.
			initContentView();
			setupWindow();
			// The library check runs last; its success callback is what starts the sync and
			// download flow.
			new SoFileChecker(
					VuforiaHelper.makeVuforiaParams(), soCheckListener).checkSoFile();
		}
	}

	@SuppressLint("NewApi")
	private void setupWindow() {
		this.getWindow().setBackgroundDrawableResource(
				R.drawable.audio_player_background);

		// From API 19 the status bar is translucent and tinted, so the title bar is pushed down by
		// the status bar height to stay below it.
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(0x4C000000);

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) views.titleLayout
					.getLayoutParams();
			p.topMargin = getStatusBarHeight();
			views.titleLayout.setLayoutParams(p);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YKParamUtil.destoryParam(paramKeys);
		handler.removeCallbacks(progressUpdater);
		// The book can be null when onCreate finished early, so book-based cleanup is guarded;
		// stopping the download also ends any transfer left running.
		if (book != null) {
			BookUpdateManager.getInstance().unregisterDownloadListener(
					book.getId(), downloadListener);
			BookUpdateManager.getInstance().stopDownloadBookResource(
					book.getId());
		}
		BookUpdateManager.getInstance().unregisterARBookScannerListener(
				arScannerListener);
		EventBus.unregister(this);
	}

	@SuppressLint("InflateParams")
	protected void initContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and added on top of whatever content the base activity set up.
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.activity_ar_scanner, null, false);
		addContentView(rootView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		views.backButton = rootView.findViewById(R.id.btnBack);
		views.continueButton = (TextView) rootView.findViewById(R.id.btnContinue);
		views.flashButton = rootView.findViewById(R.id.btnFlashLight);
		views.contentLayout = (ViewGroup) rootView.findViewById(R.id.lyContent);
		views.waitingLayout = rootView.findViewById(R.id.lyWaiting);
		views.titleLayout = rootView.findViewById(R.id.lyTitle);
		views.loadingText = (TextView) rootView.findViewById(R.id.tvLoadingProgress);
		views.progressBar = (WaveProgressBar) rootView.findViewById(R.id.progressBar);
		views.progressText = (TextView) rootView.findViewById(R.id.tvProgressText);
		views.bookTitleText = (TextView) rootView.findViewById(R.id.tvBookTitle);
		views.statusText = (TextView) rootView.findViewById(R.id.tvProgress);

		views.backButton.setOnClickListener(this);
		views.continueButton.setOnClickListener(this);
		views.flashButton.setOnClickListener(this);
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Reads the platform's status bar dimension by name; returns 0 when that resource id is
		// not found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void loadDatasets(final String[] paths) {
		// Calls with no paths go through only once the book is ready; after that, events no longer
		// toggle downloads and the progress loop stops, since the scanner takes over the content
		// area.
		if (arReady || (paths != null && paths.length > 0)) {
			EventBus.unregister(this);
			handler.removeCallbacks(progressUpdater);
			views.contentLayout.removeAllViews();
			views.contentLayout.setBackgroundResource(android.R.color.transparent);
			views.flashButton.setVisibility(View.VISIBLE);
			super.loadDatasets(paths);
		}
	}

	@Override
	public void onARInitProgress(int progress) {
	}

	@Override
	protected void showLoading() {
		// The waiting layout is handed to the base class's handler as its loading view before
		// message 1 is sent.
		arHandler.loadingView = views.waitingLayout;
		arHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onARStarted() {
		// The window and title bar get the same semi-transparent black used for the status bar
		// tint.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x4C000000));
		views.titleLayout.setBackgroundColor(0x4C000000);
		super.onARStarted();
	}

	protected boolean isArBookReady() {
		if (book == null) {
			return false;
		}

		if (book == null) {
			return false;
		}

		// The book is ready only when a stored ARBook exists and its data, map, resource and XML
		// flags are all set.
		ARBook arBook = BookUpdateManager
				.getInstance().getARBook(book.getId());
		if (arBook == null || !arBook.isArDataReady() || !arBook.isArMapReady()
				|| !arBook.isArResReady() || !arBook.isArXmlReady()) {
			return false;
		}

		return true;
	}

	protected void syncArBook() {
		ARBook arBook = BookUpdateManager
				.getInstance().getARBook(book.getId());
		// A missing stored book is created from the DTO, and a stale one is refreshed from it;
		// both are saved before readiness is tested.
		if (arBook == null) {
			arBook = new ARBook();
			ARBook.initFromDTO(arBook, book);
			BookUpdateManager.getInstance().saveARBook(arBook);
		} else if (ARBook.needUpdate(arBook, book)) {
			ARBook.initFromDTO(arBook, book);
			BookUpdateManager.getInstance().saveARBook(arBook);
		}

		arReady = isArBookReady();
		if (arReady) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					views.waitingLayout.setVisibility(View.VISIBLE);
					views.contentLayout.setVisibility(View.GONE);
					startScanner();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					views.waitingLayout.setVisibility(View.GONE);
					views.contentLayout.setVisibility(View.VISIBLE);
				}
			});
			// When not ready, the progress loop starts after one second; it only updates views if
			// downloading has already been set.
			handler.postDelayed(progressUpdater, 1000);
		}
	}

	protected void startScanner() {
		ARModule module = ModuleManager.getModule(ARModule.class);
		if (module != null) {
			// Callers only reach this after isArBookReady returned true, which guarantees a stored
			// ARBook exists here.
			ARBook arBook = BookUpdateManager
					.getInstance().getARBook(book.getId());
			String path = arBook.getArXmlPath();
			if (new File(path).exists()) {
				loadDatasets(new String[] { path });
			} else {
				// The dataset file is gone, so mark everything as missing and sync again.
				arBook.setArXmlReady(false);
				arBook.setArDataReady(false);
				arBook.setArMapReady(false);
				arBook.setArResReady(false);
				arBook.saveToFile(getClass());
				syncArBook();
			}
		} else {
			// Without the AR module no scanning can run, so an error toast is shown and the
			// activity closes.
			CustomToast.showToast("程序异常：AR模块缺失，请联系客服。");
			finish();
		}
	}
	
	private ConfirmDialog netTipDialog;

	private void showNetworkTip() {
		// The tip appears only while some network is connected; the dialog is built once, reused,
		// and not shown a second time while already visible.
		if (NetworkUtil.isNetworkConnected()) {
			if (netTipDialog == null) {
				netTipDialog = new ConfirmDialog(this, true);
				netTipDialog
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming closes the dialog and opens SettingActivity.
								netTipDialog.dismiss();
								Intent i = new Intent(
										AROnlineScannerActivity.this,
										SettingActivity.class);
								startActivity(i);
							}
						});
			}
			if (!netTipDialog.isShowing()) {
				netTipDialog.render(getString(R.string.download_tip_net_mobile));
				netTipDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == views.continueButton) {
				Long bookId = book.getId();
				// Pausing stops the download and refreshes once; with downloading false, that
				// refresh returns without rescheduling.
				if ("stop".equals(views.continueButton.getTag())) {
					paused = true;
					views.continueButton.setTag("start");
					views.continueButton.setText("继续加载");
					downloading = false;
					BookUpdateManager.getInstance().stopDownloadBookResource(
							bookId);
					handler.post(progressUpdater);
				} else if (NetworkUtil.isNetWorkValid()) {
					if (NetworkUtil.isMobileAndAllowCache()) {
						CustomToast
								.showToast(getString(R.string.download_tip_net_mobile_1));
					}
					paused = false;
					views.continueButton.setTag("stop");
					views.continueButton.setText("暂停加载");
					views.bookTitleText.setText(book.getName());
					if (BookUpdateManager.getInstance().getDownloadState(
							bookId) == 2) {
						downloading = true;
						BookUpdateManager.getInstance()
								.startDownloadBookResource(bookId);
					}
					handler.post(progressUpdater);
				} else {
					showNetworkTip();
				}
			} else if (v == views.flashButton) {
				flashOn = !flashOn;
				CameraDevice.getInstance().setFlashTorchMode(flashOn);
			} else if (v == views.backButton) {
				onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the views filled in by initContentView; every field stays null until that method runs.
	 */
	class ScannerViews {
		ViewGroup contentLayout;
		WaveProgressBar progressBar;
		View flashButton;
		TextView continueButton;
		View backButton;
		View waitingLayout;
		View titleLayout;
		TextView progressText;
		TextView loadingText;
		TextView statusText;
		TextView bookTitleText;
	}

}
