/*
 * Shows a titled, horizontally paged strip of study plans, with at most five cards and a "more"
 * link when there are more than five. The typeLayout attribute picks compact mode (the default) or
 * the type-1 style, and compact mode then decides which screen a card click opens and whether
 * module statistics are sent. Plans arrive either as a ready ModuleDTO through bindModule, or as
 * user plans that setPlans wraps into a module. The module field is shared state: PlanPagerAdapter
 * reads it on every rebuild, and clearPlans and markPlanPassed change it in place and then refresh
 * the pager.
 */
package com.valrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;
import com.valrevio.kdtk.ModuleStatistics;
import com.valrevio.kdtk.stat.ModuleStatCallback;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.valrevio.mediator.vo.StudyPlanVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 个人计划
 * 
 */
public class LearningPlanView extends BaseLinearView implements
		View.OnClickListener {

	private TextView titleView;
	private TextView moreView;
	private PlanPagerAdapter planAdapter;

	private ModuleDTO module;
	/**
	 * True for every layout type except 1; it picks card styling, click targets and statistics
	 * reporting.
	 */
	private boolean compactMode;

	private int layoutType;

	public LearningPlanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LearningPlanView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		super.initView(context, attrs);

		// Read before inflating, because the switch below styles the inflated views by type.
		layoutType = readLayoutType(context, attrs);

		inflate(context, R.layout.view_learning_plan, this);

		titleView = (TextView) findViewById(R.id.view_text);
		moreView = (TextView) findViewById(R.id.tv_more);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		// With clipping off and 20dp side padding, the cards next to the current one show at the
		// edges, separated by a 10dp page margin.
		viewPager.setClipToPadding(false);
		int pagerPadding = DensityUtil.dp2px(20);
		viewPager.setPadding(pagerPadding, viewPager.getPaddingTop(),
				pagerPadding, viewPager.getPaddingBottom());
		viewPager.setPageMargin(DensityUtil.dp2px(10));

		planAdapter = new PlanPagerAdapter();
		viewPager.setAdapter(planAdapter);

		moreView.setOnClickListener(this);

		ViewGroup.LayoutParams lp = null;

		switch (layoutType) {

		// Any type other than 1 uses AbsListView params, which suit a list row or header.
		default:
			compactMode = true;
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			break;

		case 1:
			compactMode = false;

			titleView.setTextSize(20);
			titleView.setTextColor((FragmentTags.getColor(R.color.color_33)));
			moreView.setTextSize(14);
			moreView.setCompoundDrawablePadding(0);
			FragmentTags.setCompoundDrawables(moreView, 0, 0,
					R.drawable.ic_arrow_right_wide, 0);

			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The type-1 "more" link shows only the right-arrow drawable.
			moreView.setText("");

			break;
		}

		setLayoutParams(lp);
	}

	/**
	 * A null or empty list builds no module, so the view's visibility and content are left as they
	 * were.
	 */
	public void setPlans(List<UserStudyPlanDTO> userStudyPlanDTOs) {
		ModuleDTO module = buildModule(userStudyPlanDTOs);
		if (module != null) {
			setVisibility(View.VISIBLE);
			bindModule(module);
		}
	}

	public void bindModule(ModuleDTO module) {
		this.module = module;
		titleView.setText(module.getName());
		planAdapter.notifyDataSetChanged();

		int count = 0;
		if (module.getStudyPlans() != null) {
			count = module.getStudyPlans().size();
		}
		// The pager stops at five cards, so the link appears only when the module has six or more
		// plans.
		moreView.setVisibility(count <= 5 ? View.GONE : View.VISIBLE);

	}

	/**
	 * 精减样式显示
	 */
	public void applyCompactStyle() {
		// The same 20dp value is used for the title's left and top padding and the more link's top
		// padding; both get a 15dp bottom.
		int padding = DensityUtil.dp2px(20);
		titleView.setTextSize(18);
		titleView.setPadding(padding, padding, 0, DensityUtil.dp2px(15));
		moreView.setPadding(moreView.getPaddingLeft(), padding, moreView.getPaddingRight(),
				DensityUtil.dp2px(15));
		findViewById(R.id.view_line).setVisibility(View.GONE);
	}

	public void clearPlans() {
		// Empties the module's plan list in place, so getCount returns 0 and the pager drops every
		// card.
		if (module != null && module.getStudyPlans() != null) {
			module.getStudyPlans().clear();
			planAdapter.notifyDataSetChanged();
		}
	}

	public void markPlanPassed(Long planId) {
		if (module != null && module.getStudyPlans() != null) {
			for (StudyPlanDTO plan : module.getStudyPlans()) {
				// Only plans wrapped as StudyPlanVO carry a pass count; a plain StudyPlanDTO with
				// a matching id is skipped.
				if (planId != null && planId.equals(plan.getId())
						&& plan instanceof StudyPlanVO) {
					final StudyPlanVO studyPlanVO = (StudyPlanVO) plan;
					// A count of 4 becomes 5, while a null count is set to 0.
					int passNum = studyPlanVO.getPassNum() != null ? studyPlanVO
							.getPassNum() + 1 : 0;
					studyPlanVO.setPassNum(passNum);
				}
			}
			planAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.tv_more == v.getId()) {
			if (module != null) {
				// Compact mode passes a statistics callback tagged 385; the type-1 style passes
				// null.
				StudyPlanNavigator.openStudyPlanList(getContext(),
						module.getStudyPlans(), module.getName(),
						compactMode,
						compactMode ? new ModuleStatCallback(module,
								385) : null);
			}

		} else if (R.id.view_item == v.getId()) {

			// Relies on the card's tag holding its StudyPlanDTO.
			final StudyPlanDTO plan = (StudyPlanDTO) v.getTag();
			if (compactMode) {
				StudyPlanNavigator.openStudyPlan(getContext(), plan.getId(),
						"4.22.lessonrecommend");
			} else {
				StudyPlanNavigator.openStudyPlanDetail(getContext(),
						plan.getId(), "");
			}

			// Click statistics are recorded only in compact mode, with the same 385 tag as the
			// list callback.
			if (module != null && compactMode) {
				ModuleStatistics.getInstance().recordModuleClick(385,
						module.getId(), module.getName());
			}
		}
	}

	/**
	 * Builds each card directly from the module's current plan list, so no card views are cached
	 * outside the pager.
	 */
	private class PlanPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (module == null || module.getStudyPlans() == null) {
				return 0;
			}

			// 最多只要5个
			return Math.min(module.getStudyPlans().size(), 5);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Safe to read module here because getCount returned a positive count only when module
			// and its plan list are non-null.
			StudyPlanDTO plan = module.getStudyPlans().get(position);

			StudyPlanItemView view = new StudyPlanItemView(getContext());
			// The shared view_item id lets onClick recognise a card click whatever its position.
			view.setId(R.id.view_item);
			view.setOnClickListener(LearningPlanView.this);

			// 紧凑模式
			if (compactMode) {
				view.useCompactStyle();
			}
			view.bindPlan(plan);
			container.addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every card, so cleared
			// lists and updated pass counts show at once.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private ModuleDTO buildModule(List<UserStudyPlanDTO> userStudyPlanDTOs) {
		ModuleDTO module = null;
		if (CollectionUtils.isNotEmpty(userStudyPlanDTOs)) {
			module = new ModuleDTO();
			module.setName("我的学习计划");
			module.setStudyPlans(new ArrayList<StudyPlanDTO>());
			// Keeps the input order and wraps each user's plan together with that user's pass
			// count.
			for (int i = 0; i < userStudyPlanDTOs.size(); i++) {
				UserStudyPlanDTO userStudyPlanDTO = userStudyPlanDTOs.get(i);
				module.getStudyPlans().add(
						new StudyPlanVO(
								userStudyPlanDTO.getStudyPlan(),
								userStudyPlanDTO.getPassNum()));
			}
		}
		return module;
	}

	private int readLayoutType(Context context, AttributeSet attrs) {
		int layoutType = 0;

		// A view created in code has no attributes, so it falls back to type 0, which is compact
		// mode.
		if (attrs != null) {
			int[] mAttr = new int[] { R.attr.typeLayout };
			TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);
			layoutType = ta.getInt(0, 0);
			ta.recycle();
		}

		return layoutType;
	}
}
