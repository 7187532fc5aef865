/*
 * Builds the answer card in code (summary line, a six-column grid of numbered cells and a submit
 * button) and shows or hides it by adding it to, or removing it from, a FrameLayout it is given.
 * Whether the card has a parent is the only record of whether it is shown; the animating flag
 * blocks new requests while a slide runs. Cells and summary read the ExerciseModel afresh on each
 * show, and grid taps and the button are reported only to the delegate set by setDelegate.
 */
package com.valrevio.kdtk.exam.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;

/**
 * The answer card of an exercise being done: a numbered cell per item, filled once the item is
 * answered, and the button that hands the paper in. It slides over the items (the page's
 * content_layout) and away again; tapping a cell goes to that item.
 */
public class ExerciseCardView extends LinearLayout {

    /**
     * Hears the card.
     */
    public interface ExerciseCardListener {
        /**
         * position is the cell's index in the model's operate array; examItemId is what
         * model.getExamItemIdByIndex returns for it.
         */
        void onItemClick(int position, long examItemId);

        void onSubmitClick();
    }

    /**
     * Duration of every slide, in and out.
     */
    private static final long SLIDE_MS = 250L;

    private final ExerciseModel model;
    private final CardAdapter adapter = new CardAdapter();
    private final TextView summary;
    private ExerciseCardListener delegate;
    /**
     * True from the start of a slide to its end; showOrHideExerciseCard returns without acting
     * while it is set.
     */
    private boolean animating;

    public ExerciseCardView(Context context, ExerciseModel model) {
        super(context);
        this.model = model;
        setId(R.id.root_view);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // A clickable card takes the touches on its own empty areas, so they don't fall through to
        // the item views under it in the same FrameLayout.
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels, rounded (density 2.0 gives 24 px); used for the card padding and the
        // grid spacing.
        int pad = Math.round(12 * density);
        setPadding(pad, pad, pad, pad);

        summary = new TextView(context);
        summary.setTextSize(14);
        addView(summary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(6);
        grid.setVerticalSpacing(pad);
        grid.setHorizontalSpacing(pad);
        grid.setPadding(0, pad, 0, pad);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a delegate a tap does nothing at all. With one, the slide out is started
                // first and the card is removed only after it ends, so the delegate is called
                // while the card is still on screen.
                if (delegate != null) {
                    hide((ViewGroup) getParent());
                    delegate.onItemClick(position, ExerciseCardView.this.model.getExamItemIdByIndex(position));
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height left between the summary and the
        // button.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        Button submit = new Button(context);
        submit.setText("交卷");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onSubmitClick();
                }
            }
        });
        addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDelegate(ExerciseCardListener delegate) {
        this.delegate = delegate;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Slides the card over layout when it isn't there, away when it is.
     */
    public void showOrHideExerciseCard(FrameLayout layout) {
        if (animating || layout == null) {
            return;
        }
        // No parent means the card is not shown, so this call shows it.
        if (getParent() == null) {
            show(layout);
        } else {
            hide((ViewGroup) getParent());
        }
    }

    private void show(FrameLayout layout) {
        // Cells are redrawn on every show, so items answered since the last show appear filled.
        adapter.notifyDataSetChanged();
        int total = model.getOperateArr().length;
        // The answered count is the total minus the model's not-answered count; with 20 items and
        // 5 not answered it reads 20 and 15.
        summary.setText("共" + total + "道题，已做" + (total - model.getNotAnswered()) + "道");
        layout.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
        // Starts one card height below its place (fromY 1, relative to itself) and moves up to it.
        slide(0f, 1f, 0f, null);
    }

    private void hide(final ViewGroup parent) {
        if (parent == null) {
            return;
        }
        // Moves down by one card height, then removes the card from parent.
        slide(0f, 0f, 1f, new Runnable() {
            @Override
            public void run() {
                parent.removeView(ExerciseCardView.this);
            }
        });
    }

    /**
     * x is used for both ends of the horizontal move, so with 0 the card moves only vertically; y
     * values are fractions of the card's own height.
     */
    private void slide(float x, float fromY, float toY, final Runnable after) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_MS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation a) {
                animating = false;
                if (after != null) {
                    // The after step is posted to the view's queue, so it runs once this listener
                    // call has returned.
                    post(after);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }

    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return model.getOperateArr().length;
        }

        @Override
        public ExamOperate getItem(int position) {
            return model.getOperateArr()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when it is a TextView; otherwise builds a new one.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // Cells are 36 dp square, for example 72 px at density 2.0.
            int size = Math.round(36 * getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new GridView.LayoutParams(size, size));
            cell.setGravity(Gravity.CENTER);
            // Cells are always numbered by position from 1, not by any number the paper gives its
            // items.
            cell.setText(String.valueOf(position + 1));
            // An answered item gets a filled circle with white text; an unanswered one a white
            // circle with a ring and number in the same color.
            boolean answered = getItem(position).isAnswered();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(2, Color.parseColor("#00AEFF"));
            circle.setColor(answered ? Color.parseColor("#00AEFF") : Color.WHITE);
            cell.setBackgroundDrawable(circle);
            cell.setTextColor(answered ? Color.WHITE : Color.parseColor("#00AEFF"));
            return cell;
        }
    }
}
