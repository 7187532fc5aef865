package com.valrevio.common.view;

import android.view.View;

/**
 * A screen whose back control (a view in its layout) leads back: back(view) is what it does.
 */
public interface BackListener {

    void back(View view);
}
