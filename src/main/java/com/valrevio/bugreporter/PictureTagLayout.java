/*
 * Lets the user place, drag, edit and remove tag views over its area by touch. One touch listener
 * handles the whole gesture: a press either picks the nearest existing tag or adds a new one at
 * that point, a move drags the picked tag, and a release with almost no movement switches that tag
 * into edit mode. The fields are shared across the gesture: the press fills the down point and the
 * picked tag's original position, and the move and release handlers read them. At most one tag is
 * in edit mode, and the next press returns it to normal.
 */
package com.valrevio.bugreporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrevio.kdtk.util.UiUtils;

/**
 * Layout that adds a tag where the user touches and lets existing tags be dragged or edited
 */
@SuppressLint("NewApi")
public class PictureTagLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Tag picked on the current press; it is null when the press added a new tag, and it is
     * cleared on release.
     */
    private View selectedTag;
    /**
     * Tag left in edit mode by the last tap; the next press resets it to normal.
     */
    private View editingTag;
    /**
     * A release counts as a tap only if it is less than this many pixels from the press on both
     * axes.
     */
    private static final int TAP_SLOP_PX = 5;
    int downX = 0;
    int downY = 0;
    int originLeft = 0;
    int originTop = 0;

    public PictureTagLayout(Context context) {
        super(context, null);
    }

    public PictureTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Any earlier edit ends here, before hit-testing, so only one tag is ever in edit
            // mode.
            case MotionEvent.ACTION_DOWN:
                selectedTag = null;
                if (editingTag != null) {
                    ((PictureTag)editingTag).setStatus(PictureTag.StatusType.Normal);
                    editingTag = null;
                }

                downX = (int)event.getX();
                downY = (int)event.getY();

                // Pressing near an existing tag selects it and records its position as the drag
                // origin; pressing elsewhere adds a tag instead.
                if (findTagAt(downX, downY)) {
                    this.originLeft = selectedTag.getLeft();
                    this.originTop = selectedTag.getTop();
                } else {
                    addTag(downX, downY);
                }
                break;

            case MotionEvent.ACTION_UP: {
                int upX = (int)event.getX();
                int upY = (int)event.getY();

                // Example: a press at (100,200) and a release at (103,198) differ by 3 and 2
                // pixels, both under 5, so the tag enters edit mode; a drag that ends 5 or more
                // pixels away does not.
                if (selectedTag != null && Math.abs(upX - this.downX) < TAP_SLOP_PX && Math.abs(upY - this.downY) < TAP_SLOP_PX) {
                    ((PictureTag)selectedTag).setStatus(PictureTag.StatusType.Edit);
                    editingTag = selectedTag;
                }
                selectedTag = null;
                break;
            }

            case MotionEvent.ACTION_MOVE:
                int x = (int)event.getX();
                int y = (int)event.getY();

                dragTag(x, y);
                break;
        }
        return true;
    }

    private void addTag(int newX, int newY) {
        View tag;
        LayoutParams p = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // On the right half the tag is placed to the left of the touch point (left margin = x
        // minus the tag width) and uses its right-side form, so it opens toward the centre.
        if (newX > this.getWidth() * 0.5) {
            p.leftMargin = newX - PictureTag.getViewWidth();
            tag = new PictureTag(getContext(), PictureTag.Side.Right);
        }
        else {
            p.leftMargin = newX;
            tag = new PictureTag(getContext(), PictureTag.Side.Left);
        }
        p.topMargin = newY;
        // The top is clamped so the tag stays within 0 and height minus tag height.
        if(p.topMargin < 0) {
            p.topMargin = 0;
        } else if(p.topMargin + PictureTag.getViewHeight() > getHeight()) {
            p.topMargin = getHeight() - PictureTag.getViewHeight();
        }
        addView(tag, p);
    }

    private void dragTag(int newX, int newY) {
        if (selectedTag != null) {
            LayoutParams mParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The new position is the original position plus the finger offset. Example: a press
            // at (100,200) on a tag at (80,180), then a move to (130,220), gives left 110 and top
            // 200.
            mParams.leftMargin = newX - this.downX + this.originLeft;
            mParams.topMargin = newY - this.downY + this.originTop;

            // If the move would cross an edge, that axis keeps the tag's current position while
            // the other axis can still follow the finger.
            if (mParams.leftMargin < 0 ||
                    mParams.leftMargin + selectedTag.getWidth() > getWidth()) {

                mParams.leftMargin = selectedTag.getLeft();
            }

            if (mParams.topMargin < 0 ||
                    mParams.topMargin + selectedTag.getHeight() > getHeight()) {

                mParams.topMargin = selectedTag.getTop();
            }
            selectedTag.setLayoutParams(mParams);
            // A tag dragged so its top is at or above UiUtils.d2p(48) is removed from the layout.
            if (mParams.topMargin <= UiUtils.d2p(48)) {
                removeView(selectedTag);
            }
        }
    }

    private boolean findTagAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);

            // Each child's bounds are widened by 20 pixels on every side so that a press near a
            // small tag still hits it.
            int left = (int)(v.getX()) - 20;
            int top = (int)(v.getY()) - 20;
            int right = v.getRight() + 20;
            int bottom = v.getBottom() + 20;

            Rect rect = new Rect(left, top, right, bottom);
            // Children are tested in index order and the first match wins. Bringing it to the
            // front draws it above any overlapping tags.
            if (rect.contains(x, y)) {
                selectedTag = v;
                selectedTag.bringToFront();
                return true;
            }
        }
        selectedTag = null;
        return false;
    }
}
