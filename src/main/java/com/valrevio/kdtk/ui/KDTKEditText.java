package com.valrevio.kdtk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field, used in layouts (the note search's keyword box).
 */
public class KDTKEditText extends EditText {

    public KDTKEditText(Context context) {
        super(context);
    }

    public KDTKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KDTKEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
