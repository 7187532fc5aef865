package com.valrevio.zzm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Base of the app's search bars: a horizontal bar that fills itself from the subclass's layout
 * (getLayoutId()) and then lets the subclass find its views in init(context).
 */
public abstract class SearchBarBase extends LinearLayout {

    public SearchBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBarBase(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the bar's layout into the bar; a subclass finds its views after calling this.
     */
    protected void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    protected abstract int getLayoutId();
}
