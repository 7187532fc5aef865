/*
 * Binds one recommended lesson into a card inflated from view_recommend_lesson_item: thumbnail,
 * name, view count, price label and live status. When a search keyword is given, the name is shown
 * with the keyword in the highlight colour. The price label follows the lesson's auth type: a
 * formatted price, a study-card label or a free label. The nested LiveStatusView is only shown and
 * animated for lessons that are live now.
 */
package com.valrevio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.kdtk.util.TextHighlightUtil;
import com.valrevio.kdtk.view.BaseRelativeView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

public class RecommendLessonItem extends BaseRelativeView {

	private ImageView thumbView;
	private TextView nameView;
	private TextView priceView;
	private TextView viewNumView;
	private LiveStatusView liveStatusView;

	private int highlightColor;

	public RecommendLessonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecommendLessonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendLessonItem(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_recommend_lesson_item, this);

		thumbView = (ImageView) findViewById(R.id.iv_thumb);
		nameView = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);
		viewNumView = (TextView) findViewById(R.id.tv_view_num);
		liveStatusView = (LiveStatusView) findViewById(R.id.view_live_status);

		// Read once here so that each bindLesson call reuses the same highlight colour.
		highlightColor = FragmentTags.getColor(R.color.highlight_text);
	}

	public void bindLesson(LessonDTO lesson, String keyword) {
		// The same default drawable is used while loading and when loading fails.
		ImageLoader.loadImage(
				getContext(),
				lesson.getThumbnails(),
				R.drawable.default_img_rect,
				R.drawable.default_img_rect, thumbView);

		// An empty or null keyword shows the plain name without highlighting.
		if (TextUtils.isEmpty(keyword)) {
			FragmentTags.setText(nameView, lesson.getName());
		} else {
			nameView.setText(TextHighlightUtil.highlight(keyword,
					lesson.getName(), highlightColor));
		}

		setViewNum(lesson.getViewNum());

		if (LessonDTO.LESSON_AUTHTYPE_NEED_PRICE.equals(lesson
				.getAuthType())) {
			// A null or non-numeric auth value throws inside Long.valueOf and is caught, which
			// leaves the price blank but still red.
			try {
				priceView
						.setTextColor(FragmentTags.getColor(R.color.color_fa3b3b));
				Long fen = Long.valueOf(lesson.getAuthVal());
				FragmentTags.setText(priceView, getContext().getString(R.string.rmb_value,
						FragmentTags.formatPrice(fen)));
			} catch (Exception e) {
				priceView.setText("");
			}
		} else if (LessonDTO.LESSON_AUTHTYPE_NEED_LEARN_CARD.equals(lesson
				.getAuthType())) {
			priceView
					.setTextColor(FragmentTags.getColor(R.color.blue_a));
			priceView.setText(R.string.label_study_card);
		} else {
			priceView
					.setTextColor(FragmentTags.getColor(R.color.color_01c293));
			priceView.setText(R.string.label_price_free);
		}

		// Shows and animates the status only when the lesson is live; any other status hides it.
		liveStatusView.updateAnimation(lesson.getLiveStatus());
	}

	public void setViewNum(Integer viewNum) {
		// Formats the count into the lesson_view_num string; a null count is passed through to the
		// formatter as is.
		FragmentTags.setText(viewNumView, FragmentTags.getString(R.string.lesson_view_num, viewNum));
	}

	/**
	 * Changes only the bottom padding of the inflated root and keeps its other three sides.
	 */
	public void setRootViewPadding(int bottom) {
		View rootView = findViewById(R.id.view_root);
		rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), bottom);
	}
}
