/*
 * A ListView that tolerates index errors while drawing and reports no header views while it has no
 * items; isEnabled follows that header count.
 */
package com.valrevio.obrilia.media.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class LrcListView extends ListView {
    private static final String TAG = "LrcListView";

    public LrcListView(Context context) { super(context); }
    public LrcListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public LrcListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // hack: ignore IndexOutOfBoundsException thrown while drawing
        try {
            // An IndexOutOfBoundsException during child drawing is logged and swallowed, so the
            // rest of that draw pass is skipped and nothing is thrown.
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Ignore list view error ->" + e.toString());
        }
    }

    /**
     * When getCount() is 0, callers see no headers even if some were added.
     */
    @Override
    public int getHeaderViewsCount() {
        // hack: report no header views when there are no list items
        return getCount() == 0 ? 0 : super.getHeaderViewsCount();
    }

    /**
     * Reports disabled whenever getHeaderViewsCount() is 0, including while the list is empty;
     * otherwise defers to the normal enabled state.
     */
    @Override
    public boolean isEnabled() {
        return getHeaderViewsCount() > 0 ? super.isEnabled() : false;
    }

}
