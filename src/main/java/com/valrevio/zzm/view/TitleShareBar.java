/*
 * A title bar built on the Weibo SDK TitleBar. It inflates view_title_share_bar into itself and
 * looks up a left icon, a title text and a right share icon. renderTitle sets the text.
 * hideShareButton makes the share icon invisible. bindActions shows the icon again and gives it a
 * click listener.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.component.view.TitleBar;
import com.valrevio.zzm.R;

public class TitleShareBar extends TitleBar {

    protected TextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;

    public TitleShareBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TitleShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public TitleShareBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the layout's views are added directly as children of this bar.
        LayoutInflater.from(context).inflate(R.layout.view_title_share_bar, this, true);
        leftIcon = (ImageView) findViewById(R.id.ivLeft);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightIcon = (ImageView) findViewById(R.id.ivRight);
    }

    public void renderTitle(String title) {
        this.titleText.setText(title);
    }

    public void hideShareButton() {
        // INVISIBLE keeps the icon's space in the layout, so the title does not shift.
        this.rightIcon.setVisibility(View.INVISIBLE);
    }

    public void bindActions(OnClickListener listener) {
        // The null check covers a layout without ivRight. Calling this after hideShareButton makes
        // the icon visible again.
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setOnClickListener(listener);
        }
    }

}
