/*
 * Shows a user settings screen with the user's nick, phone and photo, and a set of item cells that
 * open other screens. initViews looks up the views and fills the user info, bindActions attaches
 * click listeners, and onResume binds red-point counts to three cells. Two receivers registered in
 * onCreate feed updates back. A home-update broadcast goes through updateHandler, which reloads
 * user info and re-lays out the three parts. A user-info broadcast goes through messageHandler,
 * which swaps the photo or nick. Most item clicks show a login dialog instead when the session's
 * isAnyMouse is true.
 */
package com.valrevio.zzm.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.tool.StringUtil;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.activity.TabPagerActivity;
import com.valrevio.zzm.activity.UserInfoActivity;
import com.valrevio.kdtk.activity.list.SimpleActivity;
import com.valrevio.kdtk.activity.list.StudyCardActivity;
import com.valrevio.kdtk.activity.setting.SettingActivity;
import com.valrevio.kdtk.baidu.player.recourd.VideoRecourdActivity;
import com.valrevio.kdtk.circle.CircleActivityMyAnswer;
import com.valrevio.kdtk.circle.CircleActivityMyQuestion;
import com.valrevio.kdtk.user.UserPhotoHelper;
import com.valrevio.kdtk.redpoint.RedPoint;
import com.valrevio.kdtk.redpoint.RedPointManager;
import com.valrevio.kdtk.ui.NoAnimNetworkImageView;
import com.valrevio.kdtk.ui.SectionTextItemCell;
import com.valrevio.kdtk.util.BroadcastActions;
import com.valrevio.kdtk.util.SessionManager;
import com.valrevio.zzm.R;
import com.valrevio.zzm.lib.activity.list.SelfFavoriteListActivity;
import com.valrevio.zzm.lib.activity.list.SelfListActivity;

public class UserSettingActivity extends BaseActivity {

	private View classroomButton;
	private View booksButton;
	private View nickButton;
	private View studyCardButton;
	private View msgButton;
	private View exerciseButton;
	private View collectButton;
	private View mistakeButton;
	private View questionButton;
	private View answerButton;
	private View settingButton;

	private View videoRecordButton;

	private NoAnimNetworkImageView photoImage;
	private TextView nickText;
	private LinearLayout part1Layout;
	private LinearLayout part2Layout;
	private LinearLayout part3Layout;

	/**
	 * Treats every message the same whatever its what value: it reloads user info, rebuilds the
	 * three part layouts and runs afterViewsInit. The no-argument Handler is bound to the looper
	 * of the thread that creates the activity.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setUserInfo();
			rebuildParts();
			afterViewsInit();
		}
	};
	private BroadcastReceiver homeUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (BroadcastActions.getHomeUpdateAction().equals(
					arg1.getAction())) {
				// updateHandler never reads the code 1; sending it only moves the refresh onto the
				// handler's thread.
				updateHandler.sendEmptyMessage(1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_activity);

		// Both receivers stay registered until onDestroy, so updates are also handled while the
		// activity is paused or stopped.
		registerReceiver(userInfoReceiver, new IntentFilter(
				BroadcastActions.getUserInfoUpdateAction()));
		registerReceiver(homeUpdateReceiver, new IntentFilter(
				BroadcastActions.getHomeUpdateAction()));

	}

	@Override
	public void onResume() {
		// Each red point is looked up by key and bound to the red_point view inside its cell. With
		// a positive count such as 3, the cell's text_content is replaced by the unread message
		// text with 3 in it.
		RedPoint rp = RedPointManager.getInstance().getPoint("QA_MY_WT", null);
		rp.attachView(questionButton.findViewById(R.id.red_point));
		if (rp.getCount() > 0)
			((TextView) questionButton.findViewById(R.id.text_content))
					.setText("你有" + rp.getCount() + "条未读消息");

		rp = RedPointManager.getInstance().getPoint("QA_MY_HD", null);
		rp.attachView(answerButton.findViewById(R.id.red_point));
		if (rp.getCount() > 0)
			((TextView) answerButton.findViewById(R.id.text_content))
					.setText("你有" + rp.getCount() + "条未读消息");

		// For the classroom cell the point is only attached; its text is left as it is.
		rp = RedPointManager.getInstance().getPoint("SYS_KT", null);
		rp.attachView(classroomButton.findViewById(R.id.red_point));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(userInfoReceiver);
		unregisterReceiver(homeUpdateReceiver);
	}

	/**
	 * Clears the three parts and re-adds a fixed set of cells in a fixed order. studyCardButton,
	 * msgButton and settingButton are not placed in these parts. addView needs views without a
	 * parent, so this relies on each listed cell having sat in one of the three parts that
	 * removeAllViews just cleared.
	 */
	private void rebuildParts() {
		part1Layout.removeAllViews();
		part2Layout.removeAllViews();
		part3Layout.removeAllViews();

		part1Layout.addView(exerciseButton);
		part1Layout.addView(collectButton);
		part1Layout.addView(mistakeButton);
		part1Layout.addView(videoRecordButton);

		part2Layout.addView(questionButton);
		part2Layout.addView(answerButton);

		part3Layout.addView(classroomButton);
		part3Layout.addView(booksButton);
	}

	@Override
	protected void initViews() {
		// 初始化页面元素
		setActionBarTitle("用户设置");
		videoRecordButton = findViewById(R.id.button_video_record);
		classroomButton = findViewById(R.id.button_classroom);
		booksButton = findViewById(R.id.button_books);
		studyCardButton = findViewById(R.id.button_studycard);
		msgButton = findViewById(R.id.button_msg);
		exerciseButton = findViewById(R.id.button_exercise);
		collectButton = findViewById(R.id.button_collect);
		mistakeButton = findViewById(R.id.button_mistake);
		questionButton = findViewById(R.id.button_question);
		answerButton = findViewById(R.id.button_answer);
		settingButton = findViewById(R.id.button_setting);
		nickButton = findViewById(R.id.button_nick);
		nickText = (TextView) findViewById(R.id.tv_nick);
		photoImage = (NoAnimNetworkImageView) findViewById(R.id.img_photo);
		part1Layout = (LinearLayout) findViewById(R.id.layout_part1);
		part2Layout = (LinearLayout) findViewById(R.id.layout_part2);
		part3Layout = (LinearLayout) findViewById(R.id.layout_part3);

		// Fills nick, phone and photo on first setup. The parts keep their layout-file order until
		// a home update calls rebuildParts.
		setUserInfo();
		afterViewsInit();

	}

	private void afterViewsInit() {
	}

	// 移除标签与item相同的条目
	private void removeItemsByLabel(String item) {
		View[] allViews = { classroomButton, booksButton, studyCardButton,
				exerciseButton, collectButton, mistakeButton,
				questionButton, answerButton, settingButton };
		for (View each : allViews) {
			SectionTextItemCell cell = (SectionTextItemCell) each;
			if (item.equals(cell.getLabel())) {
				((ViewGroup) each.getParent()).removeView(each);
			}
		}
	}

	/**
	 * Takes labels separated by commas: "A,B" removes the cells labelled A and B, and blank input
	 * changes nothing. Tidying runs once after all removals, so each part is judged by its final
	 * child count.
	 */
	private void hideItems(String filter) {
		if (StringUtil.isNotBlank(filter)) {
			String[] items = filter.split(",");
			for (String item : items) {
				removeItemsByLabel(item);
			}
			tidyPart(part1Layout);
			tidyPart(part2Layout);
			tidyPart(part3Layout);
		}
	}

	// 空分组移除，否则去掉最后一项的分割线
	private void tidyPart(LinearLayout thePart) {
		// A part left with no children is removed from its parent. Otherwise only its last cell
		// loses its divider, since no cell follows it.
		int len = thePart.getChildCount();
		if (len == 0) {
			((ViewGroup) thePart.getParent()).removeView(thePart);
		} else {
			SectionTextItemCell lastChild = (SectionTextItemCell) thePart
					.getChildAt(len - 1);
			lastChild.removeDivider();
		}
	}

	@Override
	protected void bindActions() {
		videoRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserSettingActivity.this,
						VideoRecourdActivity.class);
				startActivity(intent);
			}
		});
		booksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When the session's isAnyMouse is true, a login dialog from SessionManager is
				// shown instead of the list.
				if (getSession().isAnyMouse()) {
					SessionManager.showLoginDialog(UserSettingActivity.this,
							false);
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							SimpleActivity.class);
					intent.putExtra("type", 1);
					// Both this cell and the classroom cell start SimpleActivity with type 1; the
					// which extra tells them apart, 2 here and 1 for classroom.
					intent.putExtra("which", 2);
					startActivity(intent);
					// Applies the in_from_right and no_change animations to this transition.
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}

			}
		});
		classroomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (getSession().isAnyMouse()) {
					SessionManager.showLoginDialog(UserSettingActivity.this,
							false);
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							SimpleActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("which", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}

			}
		});
		nickButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					// Uses this activity's own showLoginDialog, unlike the books and classroom
					// cells, which call SessionManager.showLoginDialog with false.
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							UserInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.no_change);
				}
			}
		});
		// Settings and the study card open with no session check.
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startTargetActivity(SettingActivity.class);
			}
		});
		studyCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startTargetActivity(StudyCardActivity.class);
			}
		});
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							SelfFavoriteListActivity.class);
					startActivity(intent);
				}
			}
		});
		mistakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							SelfListActivity.class);
					// Mistakes open SelfListActivity with type 2; exercises use TabPagerActivity
					// with type 0.
					intent.putExtra("type", 2);
					startActivity(intent);
				}
			}
		});
		exerciseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							TabPagerActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			}
		});
		questionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							CircleActivityMyQuestion.class);
					startActivity(intent);
				}
			}
		});
		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSession().isAnyMouse()) {
					showLoginDialog();
				} else {
					Intent intent = new Intent(UserSettingActivity.this,
							CircleActivityMyAnswer.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Starts the given activity with no extras and no transition override.
	 */
	private void startTargetActivity(Class<? extends Activity> targetActivity) {
		Intent intent = new Intent(UserSettingActivity.this, targetActivity);
		startActivity(intent);
	}

	/**
	 * Refreshes nick, phone and photo from the current session and user info. It runs on first
	 * setup and on each home update, and messageHandler can refresh the photo or nick on its own.
	 */
	public void setUserInfo() {
		updateNick();
		updatePhone();
		updatePhoto();
	}

	private void updateNick() {
		// A logged-in user sees their user name; otherwise a fixed prompt is shown.
		if (!getSession().isAnyMouse()) {
			nickText.setText(getUserInfo().getUserName());
		} else {
			nickText.setText("你还没有登录哦～");
		}
	}

	private void updatePhone() {
		// The phone view is looked up on every call rather than stored. A blank phone hides it
		// with GONE, so it takes no space.
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		if (StringUtil.isBlank(getUserInfo().getPhone())) {
			tvPhone.setVisibility(View.GONE);
		} else {
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(getUserInfo().getPhone());
		}
	}

	private void updatePhoto() {
		UserPhotoHelper.setUserPhoto(photoImage);
	}

	private void setPhoto(Bitmap bitmap) {
		photoImage.setImageBitmap(bitmap);
	}

	private void setNick(String name) {
		nickText.setText(name);
	}

	/**
	 * Reads the type extra, which defaults to -1 when absent. Type 0 carries a byte array under
	 * data and type 1 a string; any other type is forwarded with no object.
	 */
	private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastActions.getUserInfoUpdateAction().equals(
					intent.getAction())) {
				Message msg = new Message();
				msg.what = intent.getIntExtra("type", -1);
				if (msg.what == 0) {
					msg.obj = intent.getByteArrayExtra("data");
				} else if (msg.what == 1) {
					msg.obj = intent.getStringExtra("data");
				}
				messageHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Type 0 decodes the bytes into a bitmap and shows it, and type 1 shows the string as the
	 * nick. Types 2 and 3 reload the photo or the nick from the session. Other values, such as the
	 * -1 default, do nothing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				byte[] bytes = (byte[]) msg.obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				setPhoto(bitmap);
			} else if (msg.what == 1) {
				String nick = (String) msg.obj;
				setNick(nick);
			} else if (msg.what == 2) {
				updatePhoto();
			} else if (msg.what == 3) {
				updateNick();
			}
		}
	};

}
