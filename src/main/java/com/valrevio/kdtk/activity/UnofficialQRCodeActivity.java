/*
 * Shows a decoded QR code in one of two modes chosen by the intent's type extra. In warning mode
 * (0, the default), the target address is shown and confirm opens it in WebActivity. In
 * scan-result mode (1), the raw text is shown and tapping it copies it to the clipboard. Back,
 * cancel, confirm and copy all finish the screen.
 */
package com.valrevio.kdtk.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.AppConstants;
import com.valrevio.common.WebActivity;
import com.valrevio.common.WebParams;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;

public class UnofficialQRCodeActivity extends BaseActivity2 implements View.OnClickListener {
	
	public static final int TYPE_WARNING = 0;
	public static final int TYPE_SCAN_RESULT = 1;
	private TextView titleView, scannerTipView;
	private View addrLayout, textLayout;
	private ImageView backImage;
	private TextView confirmButton, cancelButton, addrText, resultText;
	
	private String resultContent;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unofficial_qrcode);
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		scannerTipView = (TextView) findViewById(R.id.scannerTip);
		addrLayout = findViewById(R.id.ll_addr);
		textLayout = findViewById(R.id.ll_text);
		backImage = (ImageView) findViewById(R.id.img_back);
		confirmButton = (TextView) findViewById(R.id.confirm);
		cancelButton = (TextView) findViewById(R.id.cancel);
		addrText = (TextView) findViewById(R.id.addr);
		resultText = (TextView) findViewById(R.id.text);
	}

	@Override
	protected void initDatas() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		int type = bundle.getInt("type", TYPE_WARNING);
		// Defaults to true, so the scanner tip shows unless the caller passes false.
		boolean fromScanner  = bundle.getBoolean("fromScanner", true);
		if (fromScanner) {
			scannerTipView.setVisibility(View.VISIBLE);
		} else {
			scannerTipView.setVisibility(View.GONE);
		}
		resultContent = bundle.getString("result");
		// Any type other than 0 or 1 leaves both layouts and the title as the layout file defines
		// them.
		if (type == TYPE_WARNING) {
			addrLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			titleView.setText("温馨提示");
			addrText.setText("准备前往: " + resultContent);
		} else if (TYPE_SCAN_RESULT == type) {
			addrLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.VISIBLE);
			titleView.setText("扫描结果");
			resultText.setText(resultContent);
		}
	}

	@Override
	protected void bindActions() {
		backImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		resultText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Builds WebParams from AppConstants.URL and the result, titled with the result. The
		// activity finishes after starting the web screen so that going back skips this prompt.
		if (v == confirmButton) {
			Intent intent = new Intent(this, WebActivity.class);
			WebParams params = new WebParams(AppConstants.URL, resultContent);
			params.setTitle(resultContent);
			intent.putExtra("params", params);
			startActivity(intent);
			this.finish();
		} else if (v == backImage) {
			this.finish();
		} else if (v == cancelButton) {
			this.finish();
		} else if (v == resultText) { // 将其复制到剪贴板
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			ClipData data = ClipData.newPlainText("scanresult", resultContent);
			clipboard.setPrimaryClip(data);
			CustomToast.showToast("已复制到剪贴板");
			this.finish();
		}
	}
	
}
