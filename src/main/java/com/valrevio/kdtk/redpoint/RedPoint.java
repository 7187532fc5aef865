package com.valrevio.kdtk.redpoint;

import android.view.View;
import android.widget.TextView;

/**
 * One red point as a screen shows it: the place's name, the id that narrows it (e.g. a QR code's
 * id, or null) and the user's count there, read from RedPointManager's store when the point was
 * got.
 */
public class RedPoint {

    private final String name;
    private final Long id;
    private int count;

    RedPoint(String name, Long id, int count) {
        this.name = name;
        this.id = id;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }

    /**
     * Shows the badge view while the count is above zero and hides it otherwise; a RedPointView
     * that shows numbers gets the count as its text.
     */
    public void attachView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof RedPointView && ((RedPointView) view).needShowNumber()) {
            ((TextView) view).setText(String.valueOf(count));
        }
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
