package com.valrevio.kdtk;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

/**
 * Base of the screens made of preferences (the developer options). When the screen puts the
 * common title bar (R.layout.common_head1) up as its window title, the bar's back button closes
 * the screen.
 */
public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View back = findViewById(R.id.img_back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back(v);
                }
            });
        }
    }

    /**
     * The title bar's back button.
     */
    public void back(View view) {
        finish();
    }
}
