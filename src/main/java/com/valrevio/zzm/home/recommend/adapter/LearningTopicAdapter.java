/*
 * Supplies NameListAdapter with the text for learning-topic rows: each row shows the
 * LearnTopicDTO's name, and storage and binding stay in the base class.
 */
package com.valrevio.zzm.home.recommend.adapter;

import android.content.Context;

import com.yt.ytdeep.client.dto.LearnTopicDTO;

/**
 * Rows of LearnTopicDTO, each showing the topic's name.
 */
public class LearningTopicAdapter extends NameListAdapter<LearnTopicDTO> {

    public LearningTopicAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getText(LearnTopicDTO item) {
        return item.getName();
    }
}
