package com.valrevio.zzm.home.recommend.adapter;

import android.content.Context;

import com.yt.ytdeep.client.dto.ShopDTO;

/**
 * Rows of ShopDTO, each showing the shop's name.
 */
public class RecommendShopAdapter extends NameListAdapter<ShopDTO> {

    public RecommendShopAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(ShopDTO item) {
        return item.getName();
    }
}
