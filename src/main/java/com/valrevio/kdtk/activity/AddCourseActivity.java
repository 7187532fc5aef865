/*
 * Lets the user pick courses from two grids, public and special, and save the choice to the
 * server. initDatas requests the course list, and CourseListCallback splits it into two shared
 * lists that both CourseGridAdapter instances read directly. Taps on grid items flip a course's
 * check state and record it in checkedCourses. The save button collects every checked course from
 * both adapters, broadcasts them as "ADD_COURSE" with type 2 and sends their ids to the server.
 * SaveCourseCallback then broadcasts type 1 or -1, and leaving by back broadcasts type 1.
 */
package com.valrevio.kdtk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yt.ytdeep.client.dto.CourseDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.CacheKeys;
import com.valrevio.kdtk.model.CourseModel;
import com.valrevio.kdtk.util.DisplayUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCourseActivity extends BaseActivity2 implements
		OnClickListener, OnItemClickListener {
	/**
	 * Refilled on each successful list load; the adapters hold no copy and index into these lists
	 * directly.
	 */
	private List<CourseDTO> publicCourses = new ArrayList<CourseDTO>();
	private List<CourseDTO> specialCourses = new ArrayList<CourseDTO>();

	private TextView publicTitle;
	private TextView specialTitle;
	private GridView publicGrid;
	private GridView specialGrid;
	/**
	 * Pixel paddings computed once in initViews from 5 dp and 12 dp, then applied to every grid
	 * cell.
	 */
	private int itemPaddingHorizontal, itemPaddingVertical;
	/**
	 * Holds only the courses the user tapped, mapped to their last state; a course with no entry
	 * falls back to CourseModel.isMyCourse.
	 */
	private Map<CourseDTO, Boolean> checkedCourses = new HashMap<CourseDTO, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_course_view);
	}

	@Override
	protected void initViews() {

		itemPaddingHorizontal = DisplayUtil.dipToPixels(getResources(), 5);
		itemPaddingVertical = DisplayUtil.dipToPixels(getResources(), 12);

		((TextView) findViewById(R.id.title)).setText("添加科目");
		LinearLayout root = (LinearLayout) findViewById(R.id.root_view);
		int size = root.getChildCount();
		// Depends on the root's last four children being public title, public grid, special title,
		// special grid, in that order; reordering the layout breaks these casts.
		specialGrid = (GridView) root.getChildAt(size - 1);
		specialTitle = (TextView) root.getChildAt(size - 2);
		specialTitle.setText("");
		publicGrid = (GridView) root.getChildAt(size - 3);
		publicTitle = (TextView) root.getChildAt(size - 4);
		publicTitle.setText("");
		// Save stays hidden until a list arrives, because collectChecked calls grid.getAdapter(),
		// and that is null until CourseListCallback sets the adapters.
		findViewById(R.id.tv_save).setVisibility(View.INVISIBLE);
	}

	/**
	 * Setting a click listener makes the radio clickable again after getView turned that off, so
	 * it takes the tap itself and the grid's onItemClick never toggles the compulsory course.
	 */
	private void styleCompulsoryCourse(RadioButton check) {
		check.setBackgroundResource(R.drawable.actionbar_arrows_btn_add_selecte_grey);
		check.setChecked(true);
		check.setTextColor(0xffc0c0c0);
		check.setEnabled(true);
		check.setFocusable(true);
		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Changes only what is shown; the choice that gets saved is recorded separately in
	 * checkedCourses by onItemClick.
	 */
	private void setCourseChecked(RadioButton check, boolean checked) {
		check.setChecked(checked);
		check.setEnabled(false);
		check.setFocusable(false);
		if (checked) {
			check.setTextColor(0xff474747);
		} else {
			check.setTextColor(0xff474747);
		}

	}

	private void loadCourses() {
		showLoading();
		// The TypeToken gives the callback the full List<CourseDTO> type, which erasure would
		// otherwise remove at runtime.
		Type type = new TypeToken<List<CourseDTO>>() {
		}.getType();
		RPCEngine client = BeanManager.getBean(RPCEngine.class);
		client.callPRC("/courseservice/list.do", null, null,
				new BaseNetCallBack<List<CourseDTO>>(new CourseListCallback(),
						type));
	}

	class CourseListCallback implements INetDataHandler<List<CourseDTO>> {

		@Override
		public void bizSuccess(List<CourseDTO> result) {
			// The list is dropped whenever hideLoading() returns false.
			if (!hideLoading()) {
				return;
			}
			publicCourses.clear();
			specialCourses.clear();
			// A null result leaves both lists empty, sets no adapters and keeps save hidden;
			// courses whose type is neither public nor special are skipped.
			if (result != null) {
				for (CourseDTO course : result) {
					if (course.getType().equals(CourseDTO.COURSE_TYPE_PUBLIC)) {
						publicCourses.add(course);
					} else if (course.getType().equals(
							CourseDTO.COURSE_TYPE_SPECIAL)) {
						specialCourses.add(course);
					}
				}
				publicGrid.setAdapter(new CourseGridAdapter(CourseDTO.COURSE_TYPE_PUBLIC.intValue()));
				specialGrid.setAdapter(new CourseGridAdapter(CourseDTO.COURSE_TYPE_SPECIAL.intValue()));
				publicTitle.setText("公共课");
				specialTitle.setText("专业课");
				findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean bizFail(RPCResult<List<CourseDTO>> result,
							   NetResponse<List<CourseDTO>> response) {
			hideLoading();
			return false;
		}

	}

	class CourseGridAdapter extends BaseAdapter {

		int courseType;

		public CourseGridAdapter(int type) {
			this.courseType = type;
		}

		@Override
		public int getCount() {
			// Any type value other than public selects the special list.
			if (courseType == CourseDTO.COURSE_TYPE_PUBLIC.intValue()) {

				return publicCourses.size();
			} else {
				return specialCourses.size();
			}
		}

		@Override
		public CourseDTO getItem(int position) {
			if (courseType == CourseDTO.COURSE_TYPE_PUBLIC.intValue()) {
				return publicCourses.get(position);
			} else {
				return specialCourses.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioButton radio = null;
			// A new radio is built only when there is no view to recycle; a recycled one keeps
			// these settings, so only background, padding, text, tag and check state are set again
			// for each position.
			if (convertView == null) {
				radio = new RadioButton(parent.getContext());
				radio.setButtonDrawable(android.R.color.white);
				radio.setClickable(false);
				radio.setFocusable(false);
				radio.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent
						.getResources().getDimension(R.dimen.txt_size_small));
				radio.setSingleLine(true);
				radio.setEllipsize(TextUtils.TruncateAt.END);
				radio.setTextColor(0xff474747);
				radio.setGravity(Gravity.CENTER);
				convertView = radio;
			}
			convertView.setBackgroundResource(R.drawable.course_item_btn);
			convertView.setPadding(itemPaddingHorizontal, itemPaddingVertical,
					itemPaddingHorizontal, itemPaddingVertical);
			radio = (RadioButton) convertView;
			CourseDTO course = getItem(position);
			radio.setText(course.getName());
			// onItemClick reads the course back from this tag to key checkedCourses.
			radio.setTag(course);
			// The course with id COURSE_ZHENGZHI always shows as checked. Others show the user's
			// last choice, or else checked when CourseModel.isMyCourse holds for their id.
			if (CourseDTO.COURSE_ZHENGZHI.equals(course.getId())) {
				styleCompulsoryCourse(radio);
			} else {
				if (isCourseChecked(course)) {
					setCourseChecked(radio,true);
				} else {
					setCourseChecked(radio, false);
				}
			}
			return convertView;
		}

	}

	@Override
	protected void initDatas() {
		// The request is asynchronous, so listeners are attached before the adapters exist.
		loadCourses();
		publicGrid.setOnItemClickListener(this);
		specialGrid.setOnItemClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RadioButton radio = (RadioButton) view;
		if (radio.isChecked()) {
			setCourseChecked(radio, false);
		} else {
			setCourseChecked(radio, true);
		}
		// Example: a course that isMyCourse reports as owned shows checked; one tap unchecks it
		// and stores false, which then overrides isMyCourse in isCourseChecked.
		checkedCourses.put((CourseDTO) radio.getTag(), radio.isChecked());

	}

	/**
	 * Reads every item of the grid's adapter, so items not currently laid out are collected
	 * too. Public is collected before special.
	 */
	private void collectChecked(GridView grid, List<CourseDTO> results,
			StringBuffer cids) {
		int size = grid.getAdapter().getCount();
		for (int i = 0; i < size; i++) {
			CourseDTO course = (CourseDTO) grid.getAdapter().getItem(i);
			if (isCourseChecked(course)) {
				results.add(course);
				// Each id is followed by a comma, so ids 3 and 7 build "3,7,".
				cids.append(course.getId()).append(",");
			}
		}
	}

	/**
	 * Uses the same precedence as getView, so what is saved matches what is displayed.
	 */
	private boolean isCourseChecked(CourseDTO course) {
		if (CourseDTO.COURSE_ZHENGZHI.equals(course.getId())) {
			return true;
		}
		Boolean checked = checkedCourses.get(course);
		return checked != null ? checked : CourseModel.isMyCourse(course.getId());
	}

	@Override
	public void onClick(View v) {
		List<CourseDTO> results = new ArrayList<CourseDTO>();
		StringBuffer cids = new StringBuffer();
		collectChecked(publicGrid, results, cids);
		collectChecked(specialGrid, results, cids);
		// The selection is broadcast before the server save finishes; the save outcome follows
		// later as type 1 or -1.
		Intent intent = new Intent("ADD_COURSE");
		intent.putExtra("type", 2);
		intent.putExtra("result", (Serializable) results);
		this.sendBroadcast(intent);
		// Drops the trailing comma, so "3,7," becomes "3,7"; with nothing checked the string stays
		// empty.
		if (cids.length() > 1) {
			cids.deleteCharAt(cids.length() - 1);
		}
		saveCourseIds(cids.toString());
		// Calls the superclass directly, skipping this class's onBackPressed and its extra type 1
		// broadcast.
		super.onBackPressed();
	}

	@Override
	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent("ADD_COURSE");
		intent.putExtra("type", 1);
		this.sendBroadcast(intent);
		super.onBackPressed();
	}

	private void saveCourseIds(String cids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cids", cids);
		RPCEngine client = BeanManager.getBean(RPCEngine.class);
		Type type = new TypeToken<List<CourseDTO>>() {
		}.getType();
		client.callPRC("/courseservice/updatepcids.do", params, null,
				new BaseNetCallBack<List<CourseDTO>>(new SaveCourseCallback(),
						type));
	}

	class SaveCourseCallback implements INetDataHandler<List<CourseDTO>> {

		@Override
		public void bizSuccess(List<CourseDTO> result) {

			// A null result is reported as a failure but still broadcasts type 1; on success the
			// returned list replaces the cached MY_COURSES.
			if (result != null) {
				CustomToast.showToast("保存成功");
				BeanManager.addParam(CacheKeys.MY_COURSES, result);
			} else {
				CustomToast.showToast("保存失败！！");
			}
			Intent intent = new Intent("ADD_COURSE");
			intent.putExtra("type", 1);
			AddCourseActivity.this.sendBroadcast(intent);
		}

		@Override
		public boolean bizFail(RPCResult<List<CourseDTO>> result,
				NetResponse<List<CourseDTO>> nr) {
			CustomToast.showToast("保存失败");
			// The generic failure toast is always shown; the server's own message follows only for
			// non-system-level errors.
			if (!result.isSystemLevelError()) {
				CustomToast.showToast(result.getMsg());
			}
			Intent intent = new Intent("ADD_COURSE");
			intent.putExtra("type", -1);
			AddCourseActivity.this.sendBroadcast(intent);
			return false;
		}
	}
}
