/*
 * Shows a two-button confirmation screen whose behaviour depends on the integer "from" extra. The
 * static startConfirm helpers launch it only when NetworkUtil reports a connection. onCreate reads
 * the extras and applies the full-screen flag and the orientation, initViews fills the tip text
 * for the known source, and bindActions wires cancel and confirm. For FROM_MOBILE_TIP both buttons
 * send DownloadService a "dismiss" command, confirm also sends "resume_all", and back behaves
 * exactly like cancel.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.download.DownloadService;
import com.valrevio.kdtk.util.NetworkUtil;

public class ConfirmActivity extends BaseActivity2 {
	public static final int FROM_MOBILE_TIP = 0;
	/**
	 * -1 matches no case in initViews or bindActions, so the tip keeps its layout text and both
	 * buttons only close the screen.
	 */
	private int from = -1;
	private TextView cancelView;
	private TextView sureView;
	private TextView tipView;
	private int orientation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("from", -1);
		// None of the startConfirm helpers put "orientation" or "isFull", so launches through them
		// get portrait and a window that is not full screen.
		orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean isFull = getIntent().getBooleanExtra("isFull", false);
		if (isFull)
			setFullScreen();
		setContentView(R.layout.activity_confirm);
		setRequestedOrientation(orientation);
	}

	public static void startConfirm(final Fragment fragment, final Context context, final int from) {
		// When no connection is reported nothing is launched and the caller gets no signal.
		if (NetworkUtil.isNetworkConnected()) {
			Intent intent = new Intent(context, ConfirmActivity.class);
			intent.putExtra("from", from);
			fragment.startActivity(intent);
		}
	}

	/**
	 * Unlike the three-argument Fragment overload, this one asks for a result and uses from as the
	 * request code, so FROM_MOBILE_TIP comes back as request code 0.
	 */
	public static void startConfirm(final Fragment fragment, final Context context, final int from, final int positon) {
		if (NetworkUtil.isNetworkConnected()) {
			Intent intent = new Intent(context, ConfirmActivity.class);
			intent.putExtra("from", from);
			intent.putExtra("position", positon);
			fragment.startActivityForResult(intent, from);
		}
	}

	public static void startConfirm(final Context context, final int from) {
		if (NetworkUtil.isNetworkConnected()) {
			Intent intent = new Intent(context, ConfirmActivity.class);
			intent.putExtra("from", from);
			// A non-Activity context can only start an activity in a new task, so no result can be
			// requested on this path.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				// SINGLE_TOP keeps a second copy from being stacked when this screen is already on
				// top.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				((Activity) context).startActivityForResult(intent, from);
			}
		}
	}

	public static void startConfirm(final Context context, final int from, final int position) {
		if (NetworkUtil.isNetworkConnected()) {
			Intent intent = new Intent(context, ConfirmActivity.class);
			intent.putExtra("from", from);
			intent.putExtra("position", position);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				((Activity) context).startActivityForResult(intent, from);
			}
		}
	}

	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void initViews() {
		cancelView = (TextView) findViewById(R.id.tvCancel);
		sureView = (TextView) findViewById(R.id.tvSure);
		tipView = (TextView) findViewById(R.id.tvTip);

		switch (from) {
			case FROM_MOBILE_TIP:
				tipView.setText(getString(R.string.download_tip_net_mobile));
				break;
			default:
				break;
		}
	}

	private void sendDismissCommand() {
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("command", "dismiss");
		startService(intent);
	}

	@Override
	protected void bindActions() {
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancel sends only the dismiss command, while confirm below also sends
				// resume_all.
				switch (from) {
					case FROM_MOBILE_TIP:
						sendDismissCommand();
						break;
					default:
						break;
				}
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.no_change);
			}
		});

		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				switch (from) {
					case FROM_MOBILE_TIP:
						// Dismiss is sent before resume_all, each through its own startService
						// call.
						sendDismissCommand();
						Intent intent = new Intent(ConfirmActivity.this, DownloadService.class);
						intent.putExtra("command", "resume_all");
						startService(intent);
						break;
					default:
						break;
				}
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.no_change);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the cancel button, so it sends the same commands and uses the
		// same no-change transition.
		cancelView.performClick();
	}
}
