/*
 * Shows a full-screen player over the lock screen with the clock, the date and weekday, the track
 * title and scrolling lyrics, driven by the static PlayerController. The controller gets this
 * activity's handler. Message 1 carries a new title and clears the lyrics; message 2 shows the
 * pause icon when obj equals 1 and the play icon otherwise. A ticker runs every 500 ms: it
 * refreshes the time and date, loads the lyric path while the view has none, and otherwise moves
 * the lyrics to the controller's position. Back does nothing, so the screen closes only when the
 * drag gesture completes.
 */
package com.valrevio.kdtk.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.media.SeekablePlayer;
import com.obrilia.media.lrc.LrcView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.widget.DragRightLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak") 
public class AudioScreenPlayerActivity extends BaseActivity implements View.OnClickListener , DragRightLayout.OnDragCompleteListener{
	public interface PlayerController{
		String getLrcPath();
		void seekTo(int position);
		int getPostion();
		void setEventHandler(Handler msgHandler);
		void playPause();
		void playNext();
		void playPrevious();
		SeekablePlayer getPlayer();
	}
	/**
	 * This is static, so it is shared by every instance. onCreate calls setEventHandler without a
	 * null check, so setController must be called before launch.
	 */
	private static PlayerController controller;	
	private TextView timeView,dateView,titleView;
	private ImageView	playButton,nextButton,prevButton;
	private LrcView lrcView;
	
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleView.setText((String) msg.obj);
				resetLrc();
				break;
			case 2:
				// This compares against an autoboxed Integer 1, so a Long or String "1" would show
				// the play icon.
				if(msg.obj.equals(1)){
					playButton.setImageResource(R.drawable.ic_audio_pause);
				}else{
					playButton.setImageResource(R.drawable.ic_audio_play);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	private Runnable timeTicker = new Runnable() {
	
		@Override
		public void run() {
			// Removing the ticker before posting it again keeps at most one tick pending, even if
			// run is triggered twice.
			handler.removeCallbacks(timeTicker);
			Date d = new Date();
			timeView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(d));
			dateView.setText(new SimpleDateFormat("MM-dd", Locale.CHINA).format(d)+"\t"+formatWeekday(d));
			// While the view has no path, each tick tries to load the controller's path. After
			// resetLrc clears it, the lyrics come back on the next tick, at most 500 ms later.
			if(TextUtils.isEmpty(lrcView.getLrcPath())){
				//设置文件
				 if(!TextUtils.isEmpty(controller.getLrcPath())){
					 lrcView.setLrcPath(controller.getLrcPath());
				 }
			}else{
				lrcView.setPosition(controller.getPostion());
			}
			handler.postDelayed(timeTicker, 500);
		}
	};
	@Override  
    public void onBackPressed() {  
		return;
		
    }  
	
	/**
	 * Both the path and the parsed lyrics are cleared, so the ticker treats the view as empty and
	 * loads the lyrics again.
	 */
	protected void resetLrc(){
		lrcView.setLrcPath(null);
		lrcView.setLrc(null);
		
	}
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the activity show over the keyguard. From API 19 the status and
		// navigation bars are translucent.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		getWindow().setBackgroundDrawableResource(R.drawable.bg_screen);
		setContentView(R.layout.activity_audio_player_screen);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		timeView = (TextView)findViewById(R.id.tv_time);
		dateView = (TextView)findViewById(R.id.tv_date);
		titleView  = (TextView)findViewById(R.id.title);
		playButton = (ImageView)findViewById(R.id.play);
		nextButton = (ImageView)findViewById(R.id.next);
		prevButton  = (ImageView)findViewById(R.id.previous);
		lrcView  = (LrcView)findViewById(R.id.lrcview);
		if(controller!=null&&controller.getPlayer()!=null){
			lrcView.setPlayer(controller.getPlayer());
		}
		// 14 sp is turned into pixels by the display's scaledDensity; at 2.0 that is 28 px.
		lrcView.setHighlightTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		lrcView.setNormalTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
		lrcView.setLinePaddingY((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
		lrcView.setNormalTextColor(0xfff0f0f0);
		lrcView.setHignlightTextColor(0xff00A0E9);
		
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		ImageView iv = (ImageView)findViewById(R.id.iv_hint);
		// The iv_hint image must be an AnimationDrawable for this cast to work.
		AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
		ad.start();;
		DragRightLayout dragLayout = (DragRightLayout) findViewById(R.id.draglayout);
		dragLayout.setOnDragCompleteListener(this);
		controller.setEventHandler(handler);
		handler.post(timeTicker);
	}
	@Override
	public void onDragComplete() {
		// The ticker is stopped before finish so it does not touch views on a closing screen.
		handler.removeCallbacks(timeTicker);
		finish();		
	}
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message. Detaching the controller's
		// handler then stops further title and play-state messages from reaching this activity.
		handler.removeCallbacksAndMessages(null);
		if(controller!=null){
			controller.setEventHandler(null);
		}
		super.onDestroy();
	}
	private String formatWeekday(Date d){
		Calendar day = Calendar.getInstance();
		day.setTime(d);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. It is turned into a string and
		// matched; for example, a Wednesday gives 4, which becomes 星期三.
		int tmp=day.get(Calendar.DAY_OF_WEEK);
		String result = ""+tmp;
		if("1".equals(result))
			result="星期日";
		else if("2".equals(result))
			result="星期一";
		else if("3".equals(result))
			result="星期二";
		else if("4".equals(result))
			result="星期三";
		else if("5".equals(result))
			result="星期四";
		else if("6".equals(result))
			result="星期五";
		else if("7".equals(result))
			result="星期六";
		return result;
	}
	public static void setController(PlayerController ctl){
		controller = ctl;
	}

	@Override
	public void onClick(View v) {
		

			if(controller!=null){
				if(v==playButton){
					controller.playPause();
				}else if(v==nextButton){
					// The lyrics are cleared before switching tracks so the old track's lyrics are
					// not shown while the new path loads.
					resetLrc();
					controller.playNext();
				}else if(v == prevButton){
					resetLrc();
					controller.playPrevious();
				}
			}
		
	}

}
