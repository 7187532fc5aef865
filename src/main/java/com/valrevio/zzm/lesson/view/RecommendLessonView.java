/*
 * Shows a recommended-lessons block made of a "more" link and a single RecommendLessonItem that
 * displays only the first lesson of the list passed to render. One click listener is shared by
 * both children, and the item's tag is set to the id of the lesson it shows.
 */
package com.valrevio.zzm.lesson.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseButtonView;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RecommendLessonView extends BaseButtonView {

    private TextView moreView;
    private RecommendLessonItem lessonItem;

    public RecommendLessonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendLessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendLessonView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_recommend_lesson, this);
        moreView = (TextView)findViewById(R.id.tv_more);
        lessonItem = (RecommendLessonItem)findViewById(R.id.view_recommend_lesson_item);
        // The item is inflated by this point, so its margin can be set here; 15 dp is converted to
        // pixels for the current screen density.
        lessonItem.setRootViewMargin(DensityUtil.dp2px(15));
    }

    /**
     * The listener goes to the two children instead of this view, so taps elsewhere on the block
     * do nothing.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        moreView.setOnClickListener(listener);
        lessonItem.setOnClickListener(listener);
    }

    public void render(List<LessonDTO> lessonDTOs) {
        if (CollectionUtils.isNotEmpty(lessonDTOs)) {
            setVisibility(VISIBLE);
            // The link appears only when there is a lesson beyond the first: a list of 3 shows it,
            // and a list of 1 hides it.
            moreView.setVisibility(lessonDTOs.size() > 1 ? VISIBLE : GONE);
            LessonDTO lessonDTO = lessonDTOs.get(0);
            lessonItem.setTag(lessonDTO.getId());
            lessonItem.render(lessonDTO);
        } else {
            // A null or empty list hides the whole block and leaves the children as they were last
            // rendered.
            setVisibility(GONE);
        }
    }
}
