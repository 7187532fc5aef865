/*
 * Portrait action bar below the player with share, collect and download buttons plus a play-count
 * label. Enable state is shown both through setEnabled and by dimming to 0.3 alpha. The collect
 * state lives in the collect button's tag, which initView seeds with false and renderCollect
 * updates together with the icon. One click listener given to setOnClickListener is shared by all
 * three buttons. Play counts are formatted by getPersonCount into plain numbers or values scaled
 * by a unit.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.valrevio.kdtk.R;

/**
 * 播放控制面板竖屏下的操作面板
 */
public class VideoPlayPortraitOperateView extends RelativeLayout {

    private ImageButton shareButton;
    private ImageButton collectButton;
    private ImageButton downloadButton;
    private TextView playCountView;

    /**
     * Holds the last value passed to render() and is read back by isCanShare; calling
     * setSharePortEnable directly does not update it.
     */
    private boolean canShare = true;

    /**
     * Updated only by setDownloadEnable, not by setCollectAndDownloadEnable.
     */
    private boolean canDownload = true;

    public VideoPlayPortraitOperateView(Context context) {
        super(context);
        initView(context);
    }

    public VideoPlayPortraitOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoPlayPortraitOperateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_video_play_operate_port, this);
        shareButton = (ImageButton) findViewById(R.id.ib_share_port);
        collectButton = (ImageButton) findViewById(R.id.ib_favorite_port);
        downloadButton = (ImageButton) findViewById(R.id.ib_download_port);
        playCountView = (TextView) findViewById(R.id.tvPlayCount);     
        // Seeds the tag so isCollect reads false before renderCollect is first called.
        collectButton.setTag(false);
        
    }

    /**
     * 设置分享可不可用
     * 
     * @param enable 是否可用
     */
    public void setSharePortEnable(boolean enable) {
        shareButton.setEnabled(enable);
        ViewHelper.setAlpha(shareButton, enable ? 1.0f : 0.3f);
    }
    
    /**
     * 设置收藏和下载的是否可用，type为7时不可用
     */
    public void setCollectAndDownloadEnable(int type){
    	// Any type other than 7 enables both buttons.
    	boolean enable = type == 7?false:true;
    	collectButton.setEnabled(enable);
    	downloadButton.setEnabled(enable);
    	ViewHelper.setAlpha(collectButton, enable ? 1.0f : 0.3f);
    	ViewHelper.setAlpha(downloadButton, enable ? 1.0f : 0.3f);
    }
    
    /**
     * The listener goes to the three buttons rather than to this layout, so the listener must tell
     * clicks apart by view id.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
        collectButton.setOnClickListener(listener);
        downloadButton.setOnClickListener(listener);
    }

    public boolean isCollect() {
        // Boolean.TRUE.equals treats a missing or non-Boolean tag as not collected.
        return Boolean.TRUE.equals(collectButton.getTag());
    }

    public void setCollectEnable(boolean enable) {
    	// Changes only the enabled flag; unlike the other setters it leaves alpha untouched.
    	collectButton.setEnabled(enable);
    }

    public void renderCollect(boolean isCollect) {
        collectButton.setTag(isCollect);
        collectButton.setImageResource(isCollect ? R.drawable.ic_btn_favorite_pressed : R.drawable.ic_video_collect_normal);
    }

    public void render(boolean canShare){
    	this.canShare = canShare;
    	setSharePortEnable(canShare);
    }
    
    public void renderViewCount(Integer playCount) {
    	// A null count is shown as 0.
    	String countStr = playCount == null ? "0" :getPersonCount(playCount);
        String s = countStr + "次播放";
        playCountView.setText(s);
    }
    
    /**
     * 设置下载按钮可用不可用
     * 
     * @param enable 是否可用
     */
    public void setDownloadEnable(boolean enable) {
    	this.canDownload = enable; 
    	downloadButton.setEnabled(enable);
        ViewHelper.setAlpha(downloadButton, enable ? 1.0f : 0.3f);
    }
    
    /**
     * Counts below 10000, negatives included, print as they are. 12345 becomes 1.2345 in the 10000
     * unit and prints with two decimals. Counts of 2100000000 and above fall through to the fixed
     * text.
     */
    public String getPersonCount(int count) {
		if (count < 10000) {
			return count + "";
		} else if ((count >= 10000) && (count < 100000000)) {
			return getPersonCountInUnit(count, 10000.0F, "万");
		} else if ((count >= 100000000) && (count < 2100000000)) {
			return getPersonCountInUnit(count, 100000000.0F, "亿");
		}
		return "太多";
	}
    
	public String getPersonCountInUnit(float count, float unit,
			String unitName) {
		// Float division, so large counts lose precision before formatting.
		float f = count / unit;
		return String.format("%.2f", new Object[] { Float.valueOf(f) })
				+ unitName;
	}
	
	public boolean isCanShare() {
		return canShare;
	}

	public boolean isCanDownload() {
		return canDownload;
	}
	
}
