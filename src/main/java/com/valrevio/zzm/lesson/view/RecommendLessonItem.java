/*
 * Shows one lesson as a card. init inflates the item layout and caches its thumbnail, name, price,
 * view-count and live-status views, and render fills them from a LessonDTO. The price line has
 * three looks, chosen from the lesson's auth type, and each branch sets its own colour, so an item
 * rendered again keeps no colour from an earlier lesson. renderViewNum and setRootViewMargin are
 * public so a container can update the count or the spacing after init.
 */
package com.valrevio.zzm.lesson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.live.view.LiveStatusView;

public class RecommendLessonItem extends BaseControlView{

    private ImageView thumbnailView;
    private TextView nameView;
    private TextView priceView;
    private TextView viewNumView;
    private LiveStatusView liveStatusView;

    public RecommendLessonItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendLessonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendLessonItem(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_recommend_lesson_item, this);
        thumbnailView = (ImageView)findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        viewNumView = (TextView) findViewById(R.id.tv_view_num);
        liveStatusView = (LiveStatusView) findViewById(R.id.view_live_status);
    }

    public void render(LessonDTO lessonDTO){
        // Both drawable arguments are the same default rectangle, so whichever fallback case each
        // one covers shows the same image.
        ImageLoader2.loadImage(getContext(), lessonDTO.getThumbnails(), R.drawable.default_img_rect, R.drawable.default_img_rect, thumbnailView);
        UiUtils.setText(nameView, lessonDTO.getName());
        renderViewNum(lessonDTO.getViewNum());
        // Putting the constant first keeps a null auth type from throwing; a null type falls
        // through to the free branch.
        if (LessonDTO.LESSON_AUTHTYPE_NEED_PRICE.equals(lessonDTO.getAuthType())) {
            try {
                priceView.setTextColor(UiUtils.getColor(R.color.color_fa3b3b));
                // authVal is read as a fen amount for fen2Yuan. If it is missing or not numeric
                // this throws, and the price text is cleared below.
                Long price = Long.valueOf(lessonDTO.getAuthVal());
                // For example, authVal "1999" becomes 1999L, which is 19.99 yuan in fen, and
                // fen2Yuan's result fills the rmb_value format.
                UiUtils.setText(priceView, getContext().getString(R.string.rmb_value, UiUtils.fen2Yuan(price)));
            } catch (Exception e) {
                priceView.setText("");
            }
        } else if(LessonDTO.LESSON_AUTHTYPE_NEED_LEARN_CARD.equals(lessonDTO.getAuthType())){
            priceView.setTextColor(UiUtils.getColor(R.color.blue_a));
            priceView.setText(R.string.label_study_card);
        } else {
            priceView.setTextColor(UiUtils.getColor(R.color.color_01c293));
            priceView.setText(R.string.label_price_free);
        }
        liveStatusView.renderLiveNow(lessonDTO.getLiveStatus());
    }

    /**
     * The Integer goes unchanged into the lesson_view_num format, so a null count is formatted
     * rather than skipped.
     */
    public void renderViewNum(Integer viewNum) {
        UiUtils.setText(viewNumView, UiUtils.getString(R.string.lesson_view_num, viewNum));
    }

    /**
     * Only the thumbnail's bottom margin changes. The cast requires the thumbnail's parent in the
     * inflated layout to be a RelativeLayout, and it must run after init has set thumbnailView.
     */
    public void setRootViewMargin(int margin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)thumbnailView.getLayoutParams();
        lp.bottomMargin = margin;
        thumbnailView.setLayoutParams(lp);
    }
}
