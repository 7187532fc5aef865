/*
 * Supplies NameListAdapter with the text for weekly-recommendation rows: each row shows the
 * WeekRecommendDTO's name, and storage, binding and padding stay in the base class.
 */
package com.valrevio.zzm.home.recommend.adapter;

import android.content.Context;

import com.yt.ytdeep.client.dto.WeekRecommendDTO;

/**
 * Rows of WeekRecommendDTO, each showing the recommend's name.
 */
public class WeeklyRecommendAdapter extends NameListAdapter<WeekRecommendDTO> {

    public WeeklyRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(WeekRecommendDTO item) {
        return item.getName();
    }
}
