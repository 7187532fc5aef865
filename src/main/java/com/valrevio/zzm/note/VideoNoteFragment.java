package com.valrevio.zzm.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrevio.zzm.R;

/**
 * The video notes page. It shows one of two lists as its child, the simple one (video order 1) or
 * the one grouped by video (order 2); the host picks it.
 */
public class VideoNoteFragment extends Fragment {

    private static final String CHILD_TAG = "video_note_child";

    private FrameLayout container;
    private Fragment child;

    public Fragment getChild() {
        if (child == null && isAdded()) {
            child = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        }
        return child;
    }

    /**
     * The list to show; shown once this page has its view.
     */
    public void setChild(Fragment child) {
        this.child = child;
        showChild();
    }

    /**
     * Shows the other list and has it load its notes.
     */
    public void replaceChild(Fragment child) {
        boolean same = child == this.child;
        setChild(child);
        if (same && child instanceof NoteListFragment) {
            ((NoteListFragment) child).queryNote();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(R.id.fl_container);
        return container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (child == null) {
            child = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        }
        showChild();
    }

    private void showChild() {
        if (container == null || child == null || !isAdded()) {
            return;
        }
        Fragment shown = getChildFragmentManager().findFragmentByTag(CHILD_TAG);
        if (shown == child && child.isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(container.getId(), child, CHILD_TAG)
                .commitAllowingStateLoss();
    }
}
