/*
 * Builds its layout in code in initView: a vertical box with a title row (title on the left,
 * description button on the right) over an ad container that starts hidden. render fills the title
 * row from a PlayItem, renderAd moves a banner into the container and shows it, and closeAd
 * empties and hides the container again. Clicks on the description button go to the AdDelegate
 * given by setDelegate.
 */
package com.valrevio.kdtk.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.ads.banner.BannerAdView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The head of the player's portrait list: the playing video's title with its description button
 * (the AdDelegate opens the description), and the book's banner ad below once there is one.
 */
public class VideoHeadView extends BaseCustomView {

    /**
     * Called with no arguments on each click of the description button, so the delegate must know
     * which item is showing.
     */
    public interface AdDelegate {
        void showDesClick();
    }

    private TextView titleView;
    private TextView descButton;
    private FrameLayout adContainer;
    /**
     * Stays null until setDelegate; clicks are ignored until then.
     */
    private AdDelegate delegate;

    public VideoHeadView(Context context) {
        super(context);
    }

    public VideoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // 12dp in pixels, used on every side of the title row and as the gap before the
        // description button.
        int padding = DensityUtil.dp2px(12);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        titleView.setMaxLines(2);
        // Width 0 with weight 1 gives the title all the width the button leaves, so a long title
        // wraps onto a second line and never pushes the button out of the row.
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        descButton = new TextView(context);
        descButton.setText(R.string.video_description);
        descButton.setTextColor(0xFF1E88E5);
        descButton.setPadding(padding, 0, 0, 0);
        descButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.showDesClick();
                }
            }
        });
        titleRow.addView(descButton);
        box.addView(titleRow);

        adContainer = new FrameLayout(context);
        // Hidden at first so the head takes no space for an ad until renderAd is called.
        adContainer.setVisibility(GONE);
        box.addView(adContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the item's title; the description button only when it has a description.
     */
    public void render(PlayItem item) {
        // A null item and an item without a resource both clear the title and hide the button.
        ResourceDTO resource = item == null ? null : item.getResourceDTO();
        titleView.setText(resource == null ? "" : resource.getTitle());
        descButton.setVisibility(resource != null && !TextUtils.isEmpty(resource.getDescription()) ? VISIBLE : GONE);
    }

    /**
     * Puts the banner below the title.
     */
    public void renderAd(BannerAdView bannerAdView) {
        // A view can have only one parent, and addView throws if the banner is still attached
        // elsewhere, so it is detached first, even when it already sits in this container.
        if (bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        // Clears any earlier banner so the container holds only one.
        adContainer.removeAllViews();
        adContainer.addView(bannerAdView);
        adContainer.setVisibility(VISIBLE);
    }

    /**
     * Takes the banner away (the user closed it).
     */
    public void closeAd() {
        // Only detaches the banner, so a later renderAd can show it again.
        adContainer.removeAllViews();
        adContainer.setVisibility(GONE);
    }
}
