/*
 * An ImageView whose background is a SpinnerDrawable created in the constructor, so startSpinner
 * always has a drawable to start.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 视频封面居中的进度条
 *
 */

public class ProgressBarView extends ImageView {

    SpinnerDrawable spinner = null;

    public ProgressBarView(Context context) {
        super(context);
        spinner = new SpinnerDrawable(context);
        setBackgroundDrawable(spinner);
    }

    public void startSpinner() {
        spinner.start();
    }

}
