/*
 * Shows a list of learning topics that arrive as a serializable list under the intent extra
 * "topics" in a vertical RecyclerView. The title comes from the "title" extra, or from a default
 * string when that extra is missing or empty. initData fills the adapter that initViews creates,
 * so initViews must run first.
 */
package com.valrevio.zzm.home.recommend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.LearnTopicDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.adapter.LearningTopicAdapter;

import java.util.List;

public class LearningTopicActivity extends BaseActivity3 {
    private RecyclerView topicList;
    private LearningTopicAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_list);
        // A missing title extra and an empty one both fall back to the default title.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setTitleText(getString(R.string.learning_topic));
        }else{
            setTitleText(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void initViews() {
        super.initViews();
        topicList = (RecyclerView) findViewById(R.id.rv_common_list);
        topicAdapter = new LearningTopicAdapter(this);
        topicList.setLayoutManager(new LinearLayoutManager(this));
        topicList.setAdapter(topicAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        List<LearnTopicDTO> eventList = (List<LearnTopicDTO>) getIntent().getSerializableExtra("topics");
        // The adapter gets data only when the list has items; otherwise it keeps whatever it
        // started with.
        if (!ListUtils.isEmpty(eventList)) {
            topicAdapter.setData(eventList);
        }
    }
}
