/*
 * Hosts a single content fragment, chosen by the intent's "type" extra. For order detail, it
 * fetches a click-read record by "prepareId" and shows or refreshes an order-detail fragment. For
 * recommended lessons, it fetches view counts for the lessons passed in the intent and shows a
 * lesson list. The loading-tips view shows progress and errors, and tapping it reruns the load for
 * the current type. Every network callback checks isAlive before touching views. contentFragment
 * records whether a fragment is already on screen, so a retry refreshes or skips instead of adding
 * a second one.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.purchase.OrderDetailFragment;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.lesson.fragment.RecommendLessonFragment;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class PreparationDataActivity extends BaseActivity3 implements View.OnClickListener {

	public static final int TYPE_ORDER_DETAIL = 1;

	public static final int TYPE_RECOMMEND_LESSON = 2;

	/**
	 * Starts as whatever fragment the container already holds. Null means the first successful
	 * load must create one and show it.
	 */
	private Fragment contentFragment;

	private LoadingDataTipsView loadingTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preparation_data);
		loadingTips = (LoadingDataTipsView) findViewById(R.id.network_error_tips);
		loadingTips.setOnClickListener(this);

		// Looked up before any load starts, so a fragment the fragment manager already placed in
		// the container is reused rather than replaced.
		contentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
		// A missing "type" extra reads as 0 and matches neither case, so nothing loads.
		switch (getType()) {
			case TYPE_ORDER_DETAIL:
				setBarTitle(R.string.title_order_detail);
				// The first load lets the service use cached data; a retry from onClick passes
				// false.
				loadClickRead(true);
				break;
			case TYPE_RECOMMEND_LESSON:
				String title = getIntent().getStringExtra("title");
				if (!TextUtils.isEmpty(title)) {
					setBarTitle(title);
				} else {
					setBarTitle(R.string.recommend_lesson);
				}
				loadViewNums();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (getType()) {
			case TYPE_ORDER_DETAIL:
				loadClickRead(false);
				break;
			case TYPE_RECOMMEND_LESSON:
				loadViewNums();
				break;
		}
	}

	private void loadClickRead(boolean showCached) {
		loadingTips.showLoading();
		long cid = getIntent().getLongExtra("prepareId", 0);
		ServiceLocator.getInstance().getClickReadService().querydtobybookid(cid, showCached, new INetDataHandler<ClickReadDTO>() {

			@Override
			public void bizSuccess(ClickReadDTO data) {
				if (isAlive && data != null) {
					loadingTips.hide();
					if (contentFragment == null) {
						// The id goes into the intent as a string under "bizId" because
						// showFragment hands all intent extras to the fragment as arguments. For
						// example, id 42 becomes "42".
						getIntent().putExtra("bizId", data.getId() + "");
						showFragment(new OrderDetailFragment());
					} else {
						// With a fragment already showing, the order is reloaded in place instead
						// of swapping fragments. This relies on that fragment being an
						// OrderDetailFragment.
						if (null != data.getId()) {
							((OrderDetailFragment) contentFragment).getOrder(data.getId() + "");
						}
					}
				}
			}

			@Override
			public boolean bizFail(RPCResult<ClickReadDTO> rpcResult, NetResponse<ClickReadDTO> response) {
				if (isAlive) {
					loadingTips.showError();
				}
				return false;
			}
		});
	}

	private void loadViewNums() {
		String ids = getLessonIds();
		// With no lessons the id string is empty, so no request is made and the loading view is
		// left unchanged.
		if (!TextUtils.isEmpty(ids)) {
			loadingTips.showLoading();
			ServiceLocator.getInstance().getLessonService().viewNums(ids, new INetDataHandler<Map<String, Object>>() {

				@Override
				public void bizSuccess(Map<String, Object> data) {
					if (isAlive) {
						// The counts are applied before the list fragment is created and shown.
						applyViewNums(data);
						loadingTips.hide();
						// On a retry the existing list fragment is kept and no new one is added.
						if (contentFragment == null) {
							contentFragment = new RecommendLessonFragment();
							showFragment(contentFragment);
						}
					}
				}

				@Override
				public boolean bizFail(RPCResult<Map<String, Object>> rpcResult, NetResponse<Map<String, Object>> response) {
					if (isAlive) {
						loadingTips.showError();
					}
					return false;
				}
			});
		}
	}

	private void showFragment(Fragment fragment) {
		contentFragment = fragment;
		// Every intent extra, including "bizId" or "lessonDTOs", becomes the fragment's arguments.
		fragment.setArguments(getIntent().getExtras());
		// commitAllowingStateLoss lets this run from a network callback that arrives after the
		// activity's state was saved, where commit() would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
	}

	private int getType() {
		return getIntent().getIntExtra("type", 0);
	}

	/**
	 * Joins lesson ids with commas and drops the trailing comma. Ids 3, 7 and 9 build "3,7,9," and
	 * return "3,7,9"; a missing or empty list returns "".
	 */
	private String getLessonIds() {
		List<LessonDTO> lessons = null;
		if (null != getIntent()) {
			lessons = (List<LessonDTO>) getIntent().getSerializableExtra("lessonDTOs");
		}
		String ids = "";
		if (CollectionUtils.isNotEmpty(lessons)) {
			for (LessonDTO lesson : lessons) {
				ids += lesson.getId() + ",";
			}
		}
		if (!TextUtils.isEmpty(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	private void applyViewNums(Map<String, Object> viewNums) {
		if (viewNums != null) {
			List<LessonDTO> lessons = null;
			if (null != getIntent()) {
				lessons = (List<LessonDTO>) getIntent().getSerializableExtra("lessonDTOs");
			}
			if (CollectionUtils.isNotEmpty(lessons)) {
				for (LessonDTO lesson : lessons) {
					// Response keys are lesson ids as strings, and values are cast to Integer. A
					// lesson with no entry keeps its current count.
					Integer viewNum = (Integer) viewNums.get(lesson.getId() + "");
					if (viewNum != null) {
						lesson.setViewNum(viewNum);
					}
				}
			}
		}
	}
}
