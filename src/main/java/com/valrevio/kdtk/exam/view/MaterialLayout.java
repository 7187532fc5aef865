/*
 * Builds a vertical page with three parts: a scrolling material text 200 dp high, a 12 dp drag
 * bar, and a scroll view holding the child pager, which fills the rest. Dragging the bar resizes
 * the material between the bar's height and the layout's height less three bar heights. When the
 * drag is released, the height is stored as a MaterialScrollState tag on the parent pager.
 * onPageScrollStateChanged applies a stored height to another material page.
 */
package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * The page of items that share one material (a text to read): the material above, the items
 * below in a pager of their own (xuanze_viewpager), and a bar between them the user drags to
 * give the material more or less room. The room chosen goes with the exercise's pager (its tag,
 * a MaterialScrollState), so the next material page opens with the same room.
 */
public class MaterialLayout extends LinearLayout {

    /**
     * How high the material is shown, in pixels.
     */
    public static class MaterialScrollState {
        /**
         * Layout height of the material scroll view, in pixels.
         */
        private final int materialHeight;

        public MaterialScrollState(int materialHeight) {
            this.materialHeight = materialHeight;
        }

        public int getMaterialHeight() {
            return materialHeight;
        }
    }

    private final ScrollView materialScroll;
    private final TextView materialText;
    private final View dragBar;
    private final WrapContentHeightViewPager childPager;
    /**
     * Screen Y of the finger when the drag started. Moves are measured from it.
     */
    private float dragStartY;
    /**
     * Height of the material when the drag started. Each move adds the finger's travel to it.
     */
    private int dragStartHeight;

    public MaterialLayout(Context context) {
        this(context, null);
    }

    public MaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        materialScroll = new ScrollView(context);
        materialText = new TextView(context);
        int pad = Math.round(12 * density);
        materialText.setPadding(pad, pad, pad, pad);
        materialScroll.addView(materialText);
        // The material starts at 200 dp, which is 400 px at density 2.
        addView(materialScroll, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(200 * density)));

        dragBar = new View(context);
        dragBar.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addView(dragBar, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(12 * density)));
        dragBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDrag(event);
            }
        });

        // The pager wraps its content inside a scroll view, so items taller than the space left
        // can be scrolled.
        ScrollView itemScroll = new ScrollView(context);
        childPager = new WrapContentHeightViewPager(context);
        // Gives the child pager the id xuanze_viewpager, by which other code can look it up.
        childPager.setId(R.id.xuanze_viewpager);
        itemScroll.addView(childPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(itemScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setMaterial(String material) {
        // The material is shown as HTML, and a null material as empty.
        materialText.setText(material == null ? "" : Html.fromHtml(material));
    }

    public WrapContentHeightViewPager getChildPager() {
        return childPager;
    }

    private boolean onDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because the bar itself moves with the drag, so a Y relative
                // to the bar would shift under the finger.
                dragStartY = event.getRawY();
                dragStartHeight = materialScroll.getLayoutParams().height;
                // Keeps the parent from intercepting the touch while the bar is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int min = dragBar.getHeight();
                // For example, with a 24 px bar in a 1000 px layout the range is 24 to 928.
                // Starting at 400 and dragging down 600 gives 1000, which is clamped to 928.
                int max = Math.max(min, getHeight() - 3 * dragBar.getHeight());
                int height = Math.round(dragStartHeight + event.getRawY() - dragStartY);
                applyHeight(Math.max(min, Math.min(max, height)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                getParent().requestDisallowInterceptTouchEvent(false);
                // The height is stored only when the parent is a ViewPager, and it is read back by
                // whoever handles that pager's paging.
                ViewParent parent = getParent();
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setTag(new MaterialScrollState(materialScroll.getLayoutParams().height));
                }
                return true;
            }
            default:
                return false;
        }
    }

    private void applyHeight(int height) {
        ViewGroup.LayoutParams params = materialScroll.getLayoutParams();
        // Setting the same height again would only cause another layout pass.
        if (params.height != height) {
            params.height = height;
            materialScroll.setLayoutParams(params);
        }
    }

    /**
     * The exercise's pager moved: the material takes the room the user chose last.
     */
    public void onPageScrollStateChanged(MaterialScrollState state) {
        // A null state or a height of zero or less keeps the current height.
        if (state != null && state.getMaterialHeight() > 0) {
            applyHeight(state.getMaterialHeight());
        }
    }
}
