/*
 * Shows a course-switching overlay: a grid lists the user's courses plus a trailing add-course
 * cell and draws the current course checked. init must run before any other method, since it finds
 * the container and grid and creates the adapter. Picking another course checks it, animates the
 * overlay out and reports the course's id and name to the delegate. The add cell and a tap on the
 * overlay background also go to the delegate. animOut detaches this view from its parent once the
 * slide-out ends.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.model.CourseModel;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.SpanUtil;

public class HomeCourseView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CourseModel model;
    private GridView gridView;
    private CourseAdapter adapter;
    /**
     * The RadioButton currently checked; compared with the tapped cell to skip re-selecting.
     */
    private RadioButton selectedItem;
    private LinearLayout courseContainer;
    /**
     * 1dp in pixels; each cell is padded 12 of these top and bottom.
     */
    private int itemPadding;
    private CourseListener delegate;

    public CourseListener getDelegate() {
        return delegate;
    }

    public void setDelegate(CourseListener delegate) {
        this.delegate = delegate;
    }

    public void showAsDropDown(View anchor) {
    }

    public void animIn() {
        // Skipped while the container has an animation attached. The empty area fades in over
        // 400ms while the container slides in over 250ms.
        if (courseContainer.getAnimation() == null) {
            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_top);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(400);
            in.setDuration(250);
            courseContainer.startAnimation(in);
            findViewById(R.id.v_empty).startAnimation(alpha);
        }
    }

    public HomeCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeCourseView(Context context) {
        super(context);
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
    }


    public void init(CourseModel model) {
        this.model = model;
        itemPadding = DisplayUtil.dp2px(getResources(), 1f);
        courseContainer = (LinearLayout) findViewById(R.id.my_course_view);
        gridView = (GridView) courseContainer.findViewById(R.id.grid_view);
        adapter = new CourseAdapter();
        gridView.setAdapter(adapter);
        this.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    public void showLoading() {
        try {
            gridView.setVisibility(View.GONE);
            ImageView imgLoading = new ImageView(getContext());
            imgLoading.setId(R.id.loading);
            imgLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));
            imgLoading.setImageResource(R.drawable.img_loading_1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            imgLoading.setLayoutParams(params);
            // Index 1 inserts the spinner after the container's first child; hideLoading finds it
            // again by the loading id.
            courseContainer.addView(imgLoading, 1);
        } catch (Exception t) {

        }
    }

    public void hideLoading() {
        try {
            gridView.setVisibility(View.VISIBLE);
            ImageView view = (ImageView) courseContainer.findViewById(R.id.loading);
            if (view != null) {
                view.clearAnimation();
                courseContainer.removeView(view);
            }
        } catch (Exception t) {

        }
    }

    public void animOut() {
        // Same guard as animIn, so a call while an animation is attached is ignored.
        if (courseContainer.getAnimation() == null) {
            try {
                Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_top_fade);
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(400);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation paramAnimation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        // Removal waits for the slide-out to end; the parent check skips it once
                        // the view is already detached.
                        if (HomeCourseView.this.getParent() != null) {
                            HomeCourseView.this.clearAnimation();
                            ((ViewGroup) HomeCourseView.this.getParent()).removeView(HomeCourseView.this);
                        }
                    }
                });
                courseContainer.startAnimation(out);
                findViewById(R.id.v_empty).startAnimation(alpha);
            } catch (Exception t) {

            }
        }
    }

    class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the add button, so an empty course list still shows it.
            return model.getMyCourseCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Cells are built once and reused; they are neither clickable nor focusable, so taps
            // reach the GridView's item click listener.
            if (convertView == null) {
                RadioButton gridItem = new RadioButton(parent.getContext());
                gridItem.setButtonDrawable(android.R.color.transparent);
                gridItem.setFocusable(false);
                gridItem.setClickable(false);
                gridItem.setPadding(0, itemPadding * 12, 0, itemPadding * 12);
                gridItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen
                        .txt_size_small));
                gridItem.setSingleLine(true);
                gridItem.setEllipsize(TextUtils.TruncateAt.END);
                gridItem.setTextColor(0xff474747);
                gridItem.setGravity(Gravity.CENTER);
                convertView = gridItem;
            }
            RadioButton item = (RadioButton) convertView;
            // The background is reset on each bind because a recycled cell may have been the add
            // cell.
            item.setBackgroundResource(R.drawable.course_change_btn);
            if (pos >= getCount() - 1) {// 增加"+"按钮
                item.setBackgroundResource(R.drawable.course_selected_add);
                item.setTextColor(0xff474747);
                item.setText("＋添加科目");
                // Range 0 to 1 covers the leading full-width plus sign, coloring it apart from the
                // label.
                SpannableString spanStr = SpanUtil.getForegroundColorSpan(getContext(), item.getText().toString(), 0,
                        1, 0xffeeeeee);
                item.setText(spanStr);

            } else {
                CourseDTO vo = model.getMyCourseItemByPos(pos);
                item.setText(vo.getName());
                if (CourseModel.isCurCourse(vo.getId())) {
                    setItemChecked(item, true);
                } else {
                    setItemChecked(item, false);
                }
                // The DTO is kept in the tag so onItemClick can read the id and name from the
                // tapped view.
                item.setTag(vo);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View view) {
        // init makes this view its own click listener. When this view carries the home_course_view
        // id, a background tap dismisses and animates out.
        if (view.getId() == R.id.home_course_view) {
            if (delegate != null) {
                delegate.dismiss();
            }
            animOut();
        }
    }

    /**
     * A checked cell becomes the tracked selectedItem with white text; an unchecked one gets the
     * text color set in getView.
     */
    private void setItemChecked(RadioButton item, boolean checked) {
        item.setChecked(checked);
        if (checked) {
            selectedItem = item;
            item.setTextColor(Color.WHITE);
        } else {
            item.setTextColor(0xff474747);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        // The last position is the add cell, matching getCount's extra item.
        if (pos >= adapterView.getCount() - 1) {// 新增加科目
            if (delegate != null) {
                delegate.onAddCourse();
            }
        } else {
            if (selectedItem != null) {
                // Tapping the already checked cell shows a toast and changes nothing.
                if (view == selectedItem) {
                    CustomToast.showToast("当前不需要切换科目");
                    return;
                }
                setItemChecked(selectedItem, false);
            }
            setItemChecked((RadioButton) view, true);
            // The check mark moves even without a delegate; only with one does the overlay close
            // and report the new course.
            if (delegate != null) {
                animOut();
                CourseDTO cur = (CourseDTO) view.getTag();
                delegate.onChangeCourse(cur.getId(), cur.getName());
            }
        }
    }

    /**
     * All three callbacks are abstract, so every listener must handle switch, add and dismiss.
     */
    public static abstract class CourseListener {
        public abstract void onChangeCourse(Long courseId, String courseName);

        public abstract void onAddCourse();

        public abstract void dismiss();
    }
}
