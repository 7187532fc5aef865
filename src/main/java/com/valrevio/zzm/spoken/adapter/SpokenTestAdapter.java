/*
 * Shows SpokenItemDTO sentences as ListView cards. Each row is a FrameLayout holding a front card
 * and a behind card, with only one of them visible. The position in curOpenCardIndex gets the
 * behind card together with an index text, and every other position gets the front card. The
 * stored rating for each item is looked up from SpokenDataManager on every bind.
 */
package com.valrevio.zzm.spoken.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.yt.ytdeep.client.dto.SpokenItemDTO;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.spoken.data.SpokenDataManager;
import com.valrevio.zzm.spoken.view.SpokenBehindCard;
import com.valrevio.zzm.spoken.view.SpokenFrontCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The sentences of a section of the spoken test as cards: the open one shows its working side
 * (play the original, record, play the recording), the others their text and score.
 */
public class SpokenTestAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, not copied. setData also closes any open card.
     */
    private List<SpokenItemDTO> data = new ArrayList<SpokenItemDTO>();
    private int curOpenCardIndex = -1;

    public SpokenTestAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SpokenItemDTO> data) {
        this.data = data == null ? new ArrayList<SpokenItemDTO>() : data;
        curOpenCardIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * -1 while no card is open.
     */
    public int getCurOpenCardIndex() {
        return curOpenCardIndex;
    }

    /**
     * Not range checked: an index outside the list leaves every card showing its front.
     */
    public void setCurOpenCardIndex(int index) {
        curOpenCardIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SpokenItemDTO getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        // The holder is kept as the view's tag, so both cards are created once per recycled row.
        if (convertView == null) {
            holder = new CardHolder(context);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        SpokenItemDTO item = getItem(position);
        // Looked up on every bind, so a rating saved through SpokenDataManager appears after the
        // next notifyDataSetChanged. It is null when the sentence has none.
        SpokenRateResult rateResult = SpokenDataManager.getInstance().getRateResult(item.getId());
        // Both visibilities are set each time, because a recycled row may arrive in the other
        // state.
        if (position == curOpenCardIndex) {
            holder.front.setVisibility(View.GONE);
            holder.behind.setVisibility(View.VISIBLE);
            holder.behind.render(item, rateResult, indexText(position));
        } else {
            holder.behind.setVisibility(View.GONE);
            holder.front.setVisibility(View.VISIBLE);
            holder.front.render(item, rateResult);
        }
        return convertView;
    }

    /**
     * "3/10" with the card's own number stressed.
     */
    private SpannableStringBuilder indexText(int position) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // For position 2 of 10 the text is "3/10", and only "3" gets the colour and size spans.
        String number = String.valueOf(position + 1);
        text.append(number);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#3ca6fe")), 0, number.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The spans cover only the number's characters, and EXCLUSIVE_EXCLUSIVE keeps the "/10"
        // appended afterwards out of them.
        text.setSpan(new AbsoluteSizeSpan(UiUtils.d2p(18)), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("/").append(String.valueOf(getCount()));
        return text;
    }

    static class CardHolder {
        final FrameLayout root;
        final SpokenFrontCard front;
        final SpokenBehindCard behind;

        CardHolder(Context context) {
            root = new FrameLayout(context);
            int margin = UiUtils.d2p(8);
            // The side padding is twice the top and bottom: 2 × d2p(8) at the sides, d2p(8) above
            // and below.
            root.setPadding(margin * 2, margin, margin * 2, margin);
            front = new SpokenFrontCard(context);
            behind = new SpokenBehindCard(context);
            root.addView(front, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The behind card is added last and so is drawn on top, but getView hides one of the
            // two cards in every row.
            root.addView(behind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
