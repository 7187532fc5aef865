package com.valrevio.kdtk;

import android.view.View;
import android.widget.TextView;

/**
 * Base of the simple screens with the common title bar whose title is the screen's title:
 * setTitle() writes it into the bar (and the window).
 */
public class CommonActivity extends BaseActivity2 {

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View titleView = findViewById(R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }
}
