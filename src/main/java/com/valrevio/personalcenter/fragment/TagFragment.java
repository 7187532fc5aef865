/*
 * Builds one TextView per tag of its category in a FlowLayout, drawing each as picked or not from
 * the shared TagSelectionStore. A tap flips the tag's id in the store, redraws that view and
 * passes the store's total size to the listener. Because other pages write the same store,
 * onResume redraws every view from it. The tags travel in the arguments set by newInstance, so
 * they come back when the fragment is recreated; the listener is a plain field and has to be set
 * again.
 */
package com.valrevio.personalcenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatDTO;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.personalcenter.R;
import com.valrevio.personalcenter.data.TagSelectionStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one category (a page of ChooseTagActivity): a tap picks a tag or takes it back, in
 * TagSelectionStore; the listener hears how many tags are picked in all.
 */
public class TagFragment extends Fragment {

    static final String ARG_TAGS = "tags";

    public interface TagCountListener {
        void onTagCountChanged(int selectTagCount);
    }

    private TagCountListener tagCountListener;
    private List<CatDTO> tags = new ArrayList<CatDTO>();
    private FlowLayout flowLayout;

    public static TagFragment newInstance(List<CatDTO> tags) {
        TagFragment fragment = new TagFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList so the Bundle gets a Serializable snapshot; null becomes an
        // empty list, so onCreate always finds one.
        args.putSerializable(ARG_TAGS, tags == null ? new ArrayList<CatDTO>() : new ArrayList<CatDTO>(tags));
        fragment.setArguments(args);
        return fragment;
    }

    public void setTagCountListener(TagCountListener tagCountListener) {
        this.tagCountListener = tagCountListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made without newInstance has no arguments and keeps its empty list, showing
        // no tags.
        Serializable list = getArguments() == null ? null : getArguments().getSerializable(ARG_TAGS);
        if (list instanceof List) {
            tags = (List<CatDTO>) list;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tag, container, false);
        flowLayout = (FlowLayout) root.findViewById(R.id.flow_tags);
        for (CatDTO tag : tags) {
            flowLayout.addView(createTagView(inflater, tag));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // another page may have changed the picks meanwhile
        refreshTags();
    }

    private View createTagView(LayoutInflater inflater, final CatDTO tag) {
        final TextView view = (TextView) inflater.inflate(R.layout.item_tag, flowLayout, false);
        view.setText(tag.getName());
        // The CatDTO rides on the view so refreshTags can find each view's id without a separate
        // map.
        view.setTag(tag);
        render(view, TagSelectionStore.getInstance().getSelectedIds().contains(tag.getId()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(view, tag);
            }
        });
        return view;
    }

    private void toggle(TextView view, CatDTO tag) {
        // A tag without an id can't be kept in the store, so tapping it does nothing.
        if (tag.getId() == null) {
            return;
        }
        boolean picked = TagSelectionStore.getInstance().getSelectedIds().contains(tag.getId());
        if (picked) {
            TagSelectionStore.getInstance().getSelectedIds().remove(tag.getId());
        } else {
            TagSelectionStore.getInstance().getSelectedIds().add(tag.getId());
        }
        // Redraws from the new state directly instead of asking the store again.
        render(view, !picked);
        if (tagCountListener != null) {
            // The count is the whole store, so it includes tags picked on other pages. For
            // example, two tags picked elsewhere plus one here gives 3.
            tagCountListener.onTagCountChanged(TagSelectionStore.getInstance().getSelectedIds().size());
        }
    }

    private void refreshTags() {
        // flowLayout is set only in onCreateView; before that there are no views to redraw.
        if (flowLayout == null) {
            return;
        }
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            // Only views made by createTagView carry a CatDTO, so any other child is skipped.
            if (child instanceof TextView && child.getTag() instanceof CatDTO) {
                CatDTO tag = (CatDTO) child.getTag();
                render((TextView) child, TagSelectionStore.getInstance().getSelectedIds().contains(tag.getId()));
            }
        }
    }

    /**
     * Picked and unpicked tags differ in selected state, text colour and background together;
     * change all three in step.
     */
    private void render(TextView view, boolean picked) {
        view.setSelected(picked);
        view.setTextColor(picked ? 0xFFFFFFFF : 0xFF666666);
        view.setBackgroundColor(picked ? 0xFF1CA1E6 : 0xFFF2F2F2);
    }
}
