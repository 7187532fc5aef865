/*
 * Shows the given tags as a flow of tappable chips. When the host is a NoteSearchActivity, tapping
 * a chip logs a click event, switches the activity to the result fragment on its tag page, makes
 * the chip's text the keyword, shows it and runs the note query. setTag adds to views created in
 * onCreateView, so it must be called after that.
 */
package com.valrevio.zzm.note;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.zzm.R;

import java.util.List;

public class SearchTagFragment extends Fragment {

    private static final String TAG = "SearchTagFragment";
    /**
     * Captured in onCreate and used both for inflation and as the target of chip clicks.
     */
    private Activity hostActivity;

    private TextView tagTextView;
    private FlowLayout tagFlowLayout;
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (hostActivity instanceof NoteSearchActivity) {
                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_NOTE_SEARCH_TAG, 0L, null);
                    NoteSearchActivity searchActivity = (NoteSearchActivity) hostActivity;
                    // The result fragment is opened on its tag page before the keyword is set and
                    // the query runs.
                    searchActivity.replaceFragment(1, SearchResultFragment.TAG_PAGE_TYPE);
                    searchActivity.setKeyWord(tv.getText().toString());
                    searchActivity.showTagKeyWord();
                    // 按照标签查询笔记
                    searchActivity.queryNote();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(hostActivity, R.layout.fragment_note_tag, null);
        tagTextView = (TextView) view.findViewById(R.id.tv_tag);
        tagFlowLayout = (FlowLayout) view.findViewById(R.id.flow_view);
        return view;
    }

    /**
     * Null or empty input hides the label and the flow; otherwise chips are appended without
     * clearing earlier ones, each 30dp high with 16dp side padding, a 12dp left margin and a 7dp
     * top margin.
     */
    public void setTag(final List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            int hPadding = UiUtils.d2p(getResources(), 16);
            int marginLeft = UiUtils.d2p(getResources(), 12);
            int marginTop = UiUtils.d2p(getResources(), 7);
            int height = UiUtils.d2p(30);
            for (int index = 0; index < tags.size(); index++) {
                TextView tagView = new TextView(hostActivity);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                layoutParams.leftMargin = marginLeft;
                layoutParams.topMargin = marginTop;
                tagView.setLayoutParams(layoutParams);
                tagView.setPadding(hPadding, 0, hPadding, 0);
                tagView.setGravity(Gravity.CENTER);
                tagView.setText(tags.get(index));
                tagView.setBackgroundResource(R.drawable.selector_blue_gray_round_rect);
                // The colour state list pairs with the selector background so pressed and selected
                // states change text and background together.
                tagView.setTextColor(getResources().getColorStateList(R.color.selector_blue_gray));
                tagView.setOnClickListener(tagClickListener);
                tagFlowLayout.addView(tagView);
            }
        } else {
            tagTextView.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.GONE);
        }
    }

}
