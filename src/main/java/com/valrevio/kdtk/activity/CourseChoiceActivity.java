/*
 * Builds a translucent overlay entirely in code for picking one of the user's courses and, when
 * editable, for changing that set. contentContainer holds either listContainer (the user's
 * courses) or choicePanel (public and special lists plus a save button), and showMainList and
 * showCourseList swap them. animateSlide moves a panel in or out and can finish the activity after
 * an exit slide. Course lists live in the BeanManager param cache under MY_COURSE and "AllCourse";
 * the build methods read that cache and, when it is empty, fetch from CourseService and rebind
 * once the reply arrives. Picking a course returns its id and name through setResult, and saving
 * posts the checked ids and caches the returned list.
 */
package com.valrevio.kdtk.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.Constants;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.CourseService;
import com.valrevio.kdtk.ui.CourseListView;
import com.valrevio.kdtk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseChoiceActivity extends BaseActivity2 {
	private CourseListView myCourseList;
	private CourseListView publicCourseList;
	private CourseListView specialCourseList;
	private LinearLayout contentContainer;
	private LinearLayout listContainer;
	private LinearLayout choicePanel;
	/**
	 * -1 by default; id 0 stands for the all-courses entry and -1 for the add entry that
	 * buildMyCourseItems appends.
	 */
	private long selectedCourseId;
	private boolean allowAll, editable;
	/**
	 * Set while the all-courses request is in flight so that repeated builds don't start another
	 * one.
	 */
	private boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pixel size of one dp, used as a multiplier for the paddings and margins below.
		int dp = DisplayUtil.dp2px(getResources(), 1);
		selectedCourseId = getIntent().getLongExtra("courseId", -1);
		allowAll = getIntent().getBooleanExtra("allowall", false);
		editable = getIntent().getBooleanExtra("editable", true);

		// Create my course list view
		myCourseList = new CourseListView(this);
		myCourseList.setTitle("我的科目");
		myCourseList.setOnClickListener(dismissListener);
		myCourseList.setChoiceMode(2, new CourseListView.OnItemCheckedListener() {
			@Override
			public void onItemChecked(CourseListView.CourseItem item) {
				// Only checked items act. Id -1 is the add entry: the main list slides out without
				// finishing and the choice panel replaces it. Any other id becomes the result, and
				// the current child slides out, which finishes the activity.
				if (item.checked) {
					if (item.id == -1) {
						showMainList(false, true, false);
						showCourseList(true, true, false);
					} else {
						selectedCourseId = item.id;
						setResult(RESULT_OK, new Intent().putExtra("courseId", item.id).putExtra("name", item.name));
						animateSlide(contentContainer.getChildAt(0), false, true);
					}
				}
			}
		});

		// Create layout container contains my course list view and arrow view
		listContainer = new LinearLayout(this);
		// Stacked top to bottom: the course list, a divider about 5dp below it, the slide arrow,
		// then a flush divider.
		listContainer.setBackgroundColor(0xFFFFFFFF);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		listContainer.addView(myCourseList);
		listContainer.addView(createDivider(5));
		listContainer.addView(createArrowView());
		listContainer.addView(createDivider(0));

		// When not editable, the two lists and choicePanel stay null; dismissListener and
		// onBackPressed check for that, and commitListener is attached only to the button built
		// here.
		if (editable) {
			// Create public course list view
			publicCourseList = new CourseListView(this);
			publicCourseList.setBackgroundColor(0xFFFFFFFF);
			publicCourseList.setTitle("公共课");
			publicCourseList.setPadding(dp * 10, dp * 10, dp * 10, dp * 10);
			publicCourseList.setOnClickListener(dismissListener);
			// Both choice lists use mode 1 with no listener, so their checks are read only when
			// save is pressed, through getResult.
			publicCourseList.setChoiceMode(1, null);

			// Create special course list view
			specialCourseList = new CourseListView(this);
			specialCourseList.setBackgroundColor(0xFFFFFFFF);
			specialCourseList.setTitle("专业课");
			specialCourseList.setPadding(dp * 10, dp * 10, dp * 10, dp * 10);
			specialCourseList.setOnClickListener(dismissListener);
			specialCourseList.setChoiceMode(1, null);

			// Create commit button
			LinearLayout lycommit = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Button btn_commit = new Button(this);
			params.leftMargin = dp * 10;
			params.rightMargin = dp * 10;
			params.topMargin = dp * 10;
			params.bottomMargin = dp * 10;
			btn_commit.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			btn_commit.setBackgroundResource(R.drawable.button_blue_commit);
			btn_commit.setText("保存我的科目");
			btn_commit.setTextColor(0xFF474747);
			btn_commit.setGravity(Gravity.CENTER);
			btn_commit.setOnClickListener(commitListener);
			lycommit.setBackgroundColor(0xFFFFFFFF);
			lycommit.addView(btn_commit, params);

			// Create layout container contains public course list view and
			// special course list view
			choicePanel = new LinearLayout(this);
			choicePanel.setOrientation(LinearLayout.VERTICAL);
			choicePanel.addView(publicCourseList);
			// Weight 1 lets the special list take the height left by the other rows, and
			// choicePanel itself takes the leftover height of contentContainer.
			choicePanel.addView(specialCourseList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			choicePanel.addView(lycommit);
			choicePanel.addView(createArrowView());
			choicePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The overlay is pushed down by the title bar height, so it starts below that strip.
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);

		// Create content view
		contentContainer = new LinearLayout(this);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		// Translucent black dim; animateSlide clears it to 0 just before finishing.
		contentContainer.setBackgroundColor(0x99000000);
		contentContainer.setOnClickListener(dismissListener);

		LinearLayout contentView = new LinearLayout(this);
		contentView.addView(contentContainer, params);
		contentView.setOnClickListener(dismissListener);
		setContentView(contentView);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Show main list view
		showMainList(true, true, false);
	}

	// Create divider view with margin top
	private View createDivider(int mTop) {
		View view = new View(getLayoutInflater().getContext());
		// Divider height is half a dp in pixels, and the top margin is mTop times twice that,
		// about mTop dp, so createDivider(5) sits about 5dp below the view above.
		int dp = DisplayUtil.dp2px(getResources(), 0.5f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp);
		params.setMargins(0, mTop * dp * 2, 0, 0);
		view.setBackgroundColor(0xFFF4F4F4);
		view.setLayoutParams(params);
		return view;
	}

	// Create view indicate user slide up or down
	private ImageView createArrowView() {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.CENTER);
		int dp = DisplayUtil.dp2px(getResources(), 1.5f);
		iv.setPadding(0, dp, 0, dp);
		iv.setBackgroundColor(0xFFFFFFFF);
		iv.setImageResource(R.drawable.actionbar_arrows_ic_slide_2x);
		return iv;
	}

	// Touch background view or click Back key
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps on the dim area act as Back, and taps that reach this listener from a
			// CourseListView are ignored so that touching a list never dismisses. Any other view,
			// such as the root, cancels and slides the choice panel out and finishes when the
			// panel is showing, or else acts as Back.
			if (v == contentContainer)
				onBackPressed();
			else if (!(v instanceof CourseListView)) {
				if (choicePanel != null && choicePanel.isShown()) {
					setResult(RESULT_CANCELED);
					CourseChoiceActivity.this.showCourseList(false, true, true);
				} else
					onBackPressed();
			}
		}
	};

	// Check course selected
	private View.OnClickListener commitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isChanged = false;
			ArrayList<CourseListView.CourseItem> publicCourses = publicCourseList.getResult();
			ArrayList<CourseListView.CourseItem> specialCourses = specialCourseList.getResult();

			// Without results from both lists nothing is saved.
			if (publicCourses == null || specialCourses == null) {
				onBackPressed();
				return;
			}

			StringBuilder b = new StringBuilder();
			int count = 0;
			for (CourseListView.CourseItem item : publicCourses) {
				if (item.checked) {
					count++;
					if (!isCourseSelected(item.id))
						isChanged = true;
					b.append(item.id).append(',');
				}
			}
			for (CourseListView.CourseItem item : specialCourses) {
				if (item.checked) {
					count++;
					if (!isCourseSelected(item.id))
						isChanged = true;
					b.append(item.id).append(',');
				}
			}

			ArrayList<CourseDTO> myCourse = getCourseFromCache(true);
			// A save is sent only when a checked id is missing from the cache or the count
			// differs. Example: with {3, 7} cached, checking {3, 7} just closes, while checking
			// {3} gives count 1 against 2 and sends "3". With nothing checked b stays empty and
			// the screen only closes.
			if (isChanged || count != myCourse.size()) {
				if (b.length() > 0) {
					requestCourses(true);
					CourseService service = (CourseService) BeanManager.getBean(CourseService.class);
					// substring drops the trailing comma, so "3,7," is sent as "3,7".
					service.updatepcids(b.substring(0, b.length() - 1), new INetDataHandler<List<CourseDTO>>() {
						@Override
						public void bizSuccess(List<CourseDTO> t) {
							// An empty or null reply, including every failure routed here from
							// bizFail, leaves the cache as it was and shows an update-failed
							// toast; the panel then closes if it is still showing.
							if (t != null && t.size() > 0)
								saveCourses(true, t);
							else
								Toast.makeText(CourseChoiceActivity.this, "更新科目失败", Toast.LENGTH_SHORT).show();
							if (choicePanel.isShown())
								onBackPressed();
						}

						@Override
						public boolean bizFail(RPCResult<List<CourseDTO>> result, NetResponse<List<CourseDTO>> response) {
							bizSuccess(null);
							return true;
						}
					});
					return;
				}
			}
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		// While the choice panel is up, Back slides it away without finishing and puts the main
		// list straight back without animation; otherwise it cancels and slides the main list out,
		// finishing the activity.
		if (publicCourseList != null && publicCourseList.isShown()) {
			showCourseList(false, true, false);
			showMainList(true, false, false);
		} else {
			setResult(RESULT_CANCELED);
			showMainList(false, true, true);
		}
	}

	/**
	 * Request all course and who CourseChoiceActivity watch
	 *
	 * @param isMyCourse my course or not
	 */
	private void requestCourses(boolean isMyCourse) {
		if (isMyCourse) {
			BeanManager.getParam(Constants.CacheKeys.MY_COURSE);
		} else {
			BeanManager.getParam("AllCourse");
		}
	}

	/**
	 * Obtain all course and who CourseChoiceActivity watch from cache
	 *
	 * @param isMyCourse my course or not
	 *
	 * @return all course and who CourseChoiceActivity watch cache
	 */
	public static ArrayList<CourseDTO> getCourseFromCache(boolean isMyCourse) {
		// Casts whatever is stored under the key; the callers here treat null as not loaded yet.
		return isMyCourse ? (ArrayList<CourseDTO>) BeanManager.obtainParam(Constants.CacheKeys.MY_COURSE) : (ArrayList<CourseDTO>) BeanManager.obtainParam("AllCourse");
	}

	/**
	 * Save all course and who CourseChoiceActivity watch cache
	 *
	 * @param isMyCourse my course or not
	 * @param data       all course and who CourseChoiceActivity watch collection
	 */
	private void saveCourses(boolean isMyCourse, List<CourseDTO> data) {
		if (isMyCourse) {
			BeanManager.addParam(Constants.CacheKeys.MY_COURSE, data);
		} else {
			BeanManager.addParam("AllCourse", data);
		}
	}

	/**
	 * Check course selected or not
	 *
	 * @param id course id
	 *
	 * @return course selected true or false
	 */
	private boolean isCourseSelected(Long id) {
		ArrayList<CourseDTO> myCourse = getCourseFromCache(true);
		if (myCourse != null) {
			// Linear scan of the cached list on each call, so marking n courses against m cached
			// ones costs n×m comparisons.
			for (CourseDTO dto : myCourse) {
				if (dto.getId().equals(id))
					return true;
			}
		}
		return false;
	}

	/**
	 * 初始化根据科目类型返回科目列表 Build all course items
	 */
	private ArrayList<CourseListView.CourseItem> buildCourseItems(int type) {
		ArrayList<CourseListView.CourseItem> data = null;
		ArrayList<CourseDTO> allCourse = CourseChoiceActivity.getCourseFromCache(false);
		// Returns null while the all-courses cache is empty. showCourseList calls this twice in a
		// row, and the loading flag makes only the first call send a request.
		if (allCourse == null) {
			if (!loading) {
				loading = true;
				CourseService service = (CourseService) BeanManager.getBean(CourseService.class);
				service.list(new INetDataHandler<List<CourseDTO>>() {
					@Override
					public void bizSuccess(List<CourseDTO> t) {
						// Only a non-empty reply is cached, so an empty one or a failure leaves
						// the cache empty and the next show retries; loading is cleared either
						// way.
						if (t != null && t.size() > 0) {
							saveCourses(false, t);
							if (choicePanel.isShown()) {
								publicCourseList.bindData(buildCourseItems(CourseDTO.COURSE_TYPE_PUBLIC));
								specialCourseList.bindData(buildCourseItems(CourseDTO.COURSE_TYPE_SPECIAL));
							}
						}
						loading = false;
					}

					@Override
					public boolean bizFail(RPCResult<List<CourseDTO>> result, NetResponse<List<CourseDTO>> response) {
						bizSuccess(null);
						return true;
					}
				});
			}
		} else {
			data = new ArrayList<>();
			for (CourseDTO dto : allCourse) {
				if (dto.getType() == type) {
					data.add(new CourseListView.CourseItem(dto.getName(), dto.getId(), isCourseSelected(dto.getId())));
				}
			}
		}
		return data;
	}

	/**
	 * 获取我的科目列表 Build my course items
	 */
	private ArrayList<CourseListView.CourseItem> buildMyCourseItems() {
		ArrayList<CourseListView.CourseItem> data = null;
		ArrayList<CourseDTO> myCourse = getCourseFromCache(true);
		// Unlike buildCourseItems there is no in-flight guard here, and any non-null reply, even
		// an empty one, is cached, so an empty course list is not fetched again.
		if (myCourse == null) {
			CourseService service = (CourseService) BeanManager.getBean(CourseService.class);
			service.pcids(new INetDataHandler<List<CourseDTO>>() {
				@Override
				public void bizSuccess(List<CourseDTO> t) {
					if (t != null) {
						saveCourses(true, t);
						if (listContainer.isShown()) {
							myCourseList.bindData(buildMyCourseItems());
						}
					}
				}

				@Override
				public boolean bizFail(RPCResult<List<CourseDTO>> result, NetResponse<List<CourseDTO>> response) {
					bizSuccess(null);
					return true;
				}
			});
		} else {
			data = new ArrayList<>();
			for (CourseDTO dto : myCourse) {
				// Entries whose id equals selectedCourseId are checked.
				data.add(new CourseListView.CourseItem(dto.getName(), dto.getId(), selectedCourseId == dto.getId()));
			}
			// The all-courses entry uses id 0 and the add entry uses id -1, which the checked
			// listener in onCreate treats as the switch to the choice panel.
			if (allowAll)
				data.add(new CourseListView.CourseItem("所有科目", 0, selectedCourseId == 0));
			if (editable)
				data.add(new CourseListView.CourseItem("添加科目", -1, false));
		}
		return data;
	}

	/**
	 * Show or hide course list on slide up or down
	 *
	 * @param show       show or hide
	 * @param hasAnim    show animation or not
	 * @param finishSelf finish activity or not
	 */
	private void showCourseList(boolean show, boolean hasAnim, boolean finishSelf) {
		if (show) {
			// Showing replaces whatever the container holds, so the two panels are never attached
			// together; hiding only animates.
			contentContainer.removeAllViewsInLayout();
			contentContainer.addView(choicePanel);
			publicCourseList.bindData(buildCourseItems(CourseDTO.COURSE_TYPE_PUBLIC));
			specialCourseList.bindData(buildCourseItems(CourseDTO.COURSE_TYPE_SPECIAL));
		}
		if (hasAnim)
			animateSlide(choicePanel, show, finishSelf);
	}

	/**
	 * Show or hide main list on slide up or down
	 *
	 * @param show       show or hide
	 * @param hasAnim    show animation or not
	 * @param finishSelf finish activity or not
	 */
	private void showMainList(boolean show, boolean hasAnim, boolean finishSelf) {
		if (show) {
			contentContainer.removeAllViewsInLayout();
			contentContainer.addView(listContainer);
			// Binds from the cache at once, or binds null and rebinds when the fetch returns while
			// listContainer is shown.
			myCourseList.bindData(buildMyCourseItems());
		}
		if (hasAnim)
			animateSlide(listContainer, show, finishSelf);
	}

	/**
	 * Animate slide on view to finish self
	 *
	 * @param view       view
	 * @param enter      slide enter or not
	 * @param finishSelf finish activity or not
	 */
	private void animateSlide(final View view, boolean enter, boolean finishSelf) {
		// On enter, Y moves from -1 to 0 of the view's own height, sliding down into place; on
		// exit it moves from 0 to -1, sliding up out of sight.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, enter ? -1 : 0, Animation.RELATIVE_TO_SELF, enter ? 0
				: -1);
		// Only an exit that finishes gets a listener: when the 400 ms slide ends, the view is
		// hidden, the dim is cleared and the activity finishes.
		if (!enter && finishSelf) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
					contentContainer.setBackgroundColor(0);
					finish();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		anim.setDuration(400);
		view.startAnimation(anim);
	}
}
