/*
 * Shows one of the user's study cards as a list row: initView inflates view_card_item and keeps
 * the root and three text views, and render fills them from a BookAuthDTO and picks the root's
 * background from StudyCardActivity.CARD_BACKGROUNDS by list position.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.yt.ytdeep.client.dto.BookAuthDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.list.StudyCardActivity;

/**
 * A study card in the list of the user's cards (StudyCardActivity): what it unlocks, its number
 * and when it was bound, on one of the card colours in turn.
 */
public class CardItemView extends BaseLinearView {

    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;

    public CardItemView(Context context) {
        super(context);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_card_item, this, true);
        rootView = findViewById(R.id.card_root);
        titleView = (TextView) findViewById(R.id.tv_card_title);
        subtitleView = (TextView) findViewById(R.id.tv_card_code);
        statusView = (TextView) findViewById(R.id.tv_card_status);
    }

    /**
     * Shows the card; position picks its colour.
     */
    public void render(BookAuthDTO card, int position) {
        int[] backgrounds = StudyCardActivity.CARD_BACKGROUNDS;
        // The index wraps by list position, so with four backgrounds rows 0 to 5 get 0, 1, 2, 3,
        // 0, 1; position must not be negative, since a negative remainder would index outside the
        // array.
        rootView.setBackgroundResource(backgrounds[position % backgrounds.length]);
        titleView.setText(title(card));
        // A card without a code shows an empty line rather than the label alone.
        subtitleView.setText(card.getAuthCode() == null ? "" : "卡号：" + card.getAuthCode());
        if (card.getGmtActive() != null) {
            statusView.setText("绑定于 " + DateUtil.dateObj2DateStr(card.getGmtActive(), "yyyy-MM-dd"));
        } else {
            // With no activation time the row shows the bound_study_card string instead of a date.
            statusView.setText(getResources().getString(R.string.bound_study_card));
        }
    }

    private String title(BookAuthDTO card) {
        // A non-empty name wins; only without one does the type pick a fixed label, and an unknown
        // or null type falls back to label_study_card.
        if (card.getName() != null && card.getName().length() > 0) {
            return card.getName();
        }
        if (BookAuthDTO.BOOKAUTH_TYPE_LEARN_CARD_BOOK.equals(card.getType())) {
            return "图书学习卡";
        } else if (BookAuthDTO.BOOKAUTH_TYPE_LESSON.equals(card.getType())) {
            return "课程学习卡";
        }
        return getResources().getString(R.string.label_study_card);
    }
}
