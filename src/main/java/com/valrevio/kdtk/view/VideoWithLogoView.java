/*
 * Logo overlay shown while a video starts, ends or waits on a live stream, with a back button, a
 * loading block, a progress wheel and a speed/status text. Each render method sets the visibility
 * of these parts for one state. The live variants also restyle the text and set the loading
 * block's top margin. VideoPlayView forwards its logo and speed calls here and wires the back
 * button's clicks through getBack.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;

/**
 * 带有Logo的视频展示,带loading速率
 *
 */
public class VideoWithLogoView extends BaseControlView {
	private ImageButton backButton;
	private TextView speedText;
	private View loadingLayout;
	private ProgressWheel progressWheel;

	public VideoWithLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public VideoWithLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoWithLogoView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_video_with_logo, this);
		backButton = (ImageButton) findViewById(R.id.ibBack);
		speedText = (TextView) findViewById(R.id.tvSpeed);
		loadingLayout = findViewById(R.id.loadingLayout);

		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
	}
	
	
	public void renderWaitForLive(Integer liveStatus){
		setVisibility(VISIBLE);
		backButton.setVisibility(GONE);
		progressWheel.setVisibility(GONE);
		// The live states change text size and margin on shared views, and renderLogoStart does
		// not reset them.
		speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Any status other than these two, null included, shows the interrupted text.
		if(LiveDTO.LIVE_STATUS_LIVE.equals(liveStatus) || LiveDTO.LIVE_STATUS_CREATE.equals(liveStatus)){
			speedText.setText(R.string.wait_for_live);
		}else{
			speedText.setText(R.string.interrupt_for_live);
		}
		// The cast requires the loading block's parent to be a LinearLayout; the margin is changed
		// on the existing params object.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
		layoutParams.topMargin = DensityUtil.dp2px(20);
	}
	
	/**
	 * 直播结束后
	 */
	public void renderLiveEnd(){
		setVisibility(VISIBLE);
		backButton.setVisibility(GONE);
		// The progress wheel stays hidden after this; renderLogoStartForLive does not touch it.
		progressWheel.setVisibility(GONE);
		speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		speedText.setText(R.string.live_end_tip);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
		layoutParams.topMargin = DensityUtil.dp2px(20);
	}


	public void adjustForLesson() {
		backButton.setImageResource(R.drawable.ic_close_22);
	}


	public ImageButton getBack() {
		return backButton;
	}

	public void renderSpeed(long downloadSpeed, boolean downloaded) {
		// When true no rate is shown; otherwise the speed is formatted as a file size inside the
		// speed string.
		if (downloaded) {
			speedText.setVisibility(View.GONE);
		} else {
			speedText.setVisibility(View.VISIBLE);
			String txt = UiUtils.getString(R.string.speed_second, UiUtils.formatFileSize(downloadSpeed));
			speedText.setText(txt);
		}
	}

	public void renderLogoStart(){
		backButton.setVisibility(VISIBLE);
		loadingLayout.setVisibility(VISIBLE);
		// Speed text stays hidden until renderSpeed makes it visible.
		speedText.setVisibility(View.GONE);
	}

	public void renderLogoStartWithoutLoading(){
		backButton.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
		speedText.setVisibility(View.GONE);
	}
	
	public void renderLogoStartForLive(){
		setVisibility(VISIBLE);
		backButton.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
		speedText.setVisibility(VISIBLE);
		speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		speedText.setText(R.string.live_loading_now);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
		layoutParams.topMargin = DensityUtil.dp2px(10);
	}
	
	public void renderLogoEnd(){
		// Leaves this view's own visibility alone; VideoPlayView.renderLogoEnd makes it visible
		// after calling this.
		backButton.setVisibility(GONE);
		loadingLayout.setVisibility(GONE);
	}

	

}
