/*
 * A full-screen Dialog that pages through the notes. loadNotes fills the in-memory notes list that
 * backs both the pager adapter and the top and bottom bars. renderNote brings the bars and the
 * empty text in line with one position. Clicks from both bars arrive at onClick, which finds its
 * note through currentNote at the pager's current page. Editing is a two-step state: the edit tap
 * records editingNote, and finishEditing saves it when the page changes or back is pressed. On
 * dismiss the delegate learns from storage, not from the list, whether notes remain.
 */
package com.valrevio.kdtk.video.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.zzm.note.NoteManager;
import com.valrevio.zzm.note.event.NoteEvent;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the user's video notes of the book over the player (VideoPlayerActivity), one note at a
 * time: its frame, its words and its place among the notes, swiping to the next. Opened on the
 * playing video's first note. For the note shown the user goes back, deletes it, edits its words
 * (saved when the editor closes) or plays its video from the second the note was taken at
 * (Delegate.onPlay). Delegate.onDismiss tells whether the playing video still has notes.
 */
public class NoteListFragment extends Dialog implements View.OnClickListener {

    /**
     * The owner's callbacks; onDismiss receives hasNotesOfResource, which is counted again from
     * NoteManager at dismiss time.
     */
    public interface Delegate {
        void onDismiss(boolean exist);

        /**
         * Play the video resId from second.
         */
        void onPlay(Long resId, int second);
    }

    private final ResourceDTO resource;
    /**
     * Indexed by pager position. The adapter's count reads this list, so every change to it is
     * followed by adapter.notifyDataSetChanged before the pager is moved.
     */
    private final List<UserNote> notes = new ArrayList<UserNote>();
    private Delegate delegate;
    private ViewPager pager;
    private ReadVideoNoteTopView topView;
    private ReadVideoNoteBottomView bottomView;
    private TextView emptyView;
    /**
     * True from an edit tap until finishEditing runs, and only set when a note was current.
     * onBackPressed and finishEditing read it.
     */
    private boolean editing;
    /**
     * Fixed at the edit tap, so the words are saved to the note that was edited even after the
     * pager has already moved to another page.
     */
    private UserNote editingNote;

    public NoteListFragment(Activity activity, ResourceDTO resource, int theme) {
        super(activity, theme);
        this.resource = resource;
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF000000);
        pager = new ViewPager(activity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(activity);
        emptyView.setText(R.string.note_empty);
        emptyView.setTextColor(0xFF999999);
        emptyView.setGravity(Gravity.CENTER);
        // emptyView covers the pager; renderNote shows it only while notes is empty.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        topView = new ReadVideoNoteTopView(activity);
        topView.setBackgroundResource(R.color.black_alpha_percent_55);
        root.addView(topView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomView = new ReadVideoNoteBottomView(activity);
        root.addView(bottomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The window resizes instead of panning when the keyboard opens, so the views pinned
            // to the top and bottom are laid out again above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The top bar's buttons report to onClick, which switches on btn_back, btn_delete,
        // btn_edit, tv_input and btn_play; the bottom bar reports its own clicks there too.
        topView.bindActions(this);
        bottomView.setOnClickListener(this);
        // adapter is a field initialised at its declaration, which Java runs before this
        // constructor body, so it is not null here.
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old page's edit is saved first, then the new page is shown; reversed,
                // renderNote would draw the new note and finishEditing would redraw it a second
                // time.
                finishEditing();
                renderNote(position);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (delegate != null) {
                    delegate.onDismiss(hasNotesOfResource());
                }
            }
        });
        // Last, because it needs pager, adapter and the bars already built.
        loadNotes();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The book's video notes, by video then newest first; the first note of the playing video is
     * shown.
     */
    private void loadNotes() {
        notes.clear();
        if (resource != null) {
            List<UserNote> all = NoteManager.getInstance().queryNotes(NoteManager.ORDER_PAGE,
                    UserManager.getInstance().getUserId(), resource.getBookId(), UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO, null);
            if (all != null) {
                notes.addAll(all);
            }
        }
        // Notified before setCurrentItem so the pager knows the new count.
        adapter.notifyDataSetChanged();
        int first = 0;
        // Picks the first note whose target is the playing video, else 0. Example: targets [A, B,
        // B] with resource B gives first = 1. With no notes the loop does not run.
        for (int i = 0; i < notes.size(); i++) {
            if (resource.getId() != null && resource.getId().equals(notes.get(i).getTargetId())) {
                first = i;
                break;
            }
        }
        pager.setCurrentItem(first, false);
        // Called directly so the bars are filled without depending on the page-change listener.
        renderNote(first);
    }

    private void renderNote(int position) {
        boolean empty = notes.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        bottomView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // With no notes only the back button stays usable.
        topView.findViewById(R.id.btn_delete).setVisibility(empty ? View.GONE : View.VISIBLE);
        topView.findViewById(R.id.btn_edit).setVisibility(empty ? View.GONE : View.VISIBLE);
        topView.findViewById(R.id.btn_play).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        UserNote note = notes.get(position);
        topView.renderIdea(note.getTxtcontent());
        // Position is shown 1-based: page 0 of 3 notes renders as 1 of 3.
        bottomView.render(note.getTxtcontent(), position + 1, notes.size());
    }

    private UserNote currentNote() {
        int index = pager.getCurrentItem();
        // Null when the list is empty, which makes delete, edit and play do nothing for the note.
        return index >= 0 && index < notes.size() ? notes.get(index) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_back == id) {
            dismiss();
        } else if (R.id.btn_delete == id) {
            deleteCurrent();
        } else if (R.id.btn_edit == id || R.id.tv_input == id) {
            editingNote = currentNote();
            if (editingNote != null) {
                editing = true;
                topView.onInputClick();
            }
        } else if (R.id.btn_play == id) {
            UserNote note = currentNote();
            if (note != null && delegate != null) {
                // The note's page number is passed as the second to play from; a null page number
                // plays from 0. The dialog closes even when there is no note.
                delegate.onPlay(note.getTargetId(), note.getPageNo() == null ? 0 : note.getPageNo());
            }
            dismiss();
        }
    }

    private void deleteCurrent() {
        UserNote note = currentNote();
        // A note without a local id cannot be deleted, so it is kept.
        if (note == null || note.getLocalId() == null) {
            return;
        }
        NoteManager.getInstance().deleteNotes(Collections.singletonList(note.getLocalId()));
        EventBusUtil.postEvent(new NoteEvent(NoteEvent.TYPE_DELETE, note.getLocalId(), note.getBookId(),
                note.getTargetType()));
        CustomToast.showToast(getContext().getString(R.string.note_deleted));
        int index = pager.getCurrentItem();
        // The same index currentNote read, so the removed entry is the one deleted.
        notes.remove(index);
        adapter.notifyDataSetChanged();
        // Stays on the same index, or the new last one. Example: deleting index 2 of 3 leaves 2
        // notes, so next is min(2, 1) = 1. Deleting the only note gives -1, so the pager is not
        // moved and renderNote(0) shows the empty state before it reads any note.
        int next = Math.min(index, notes.size() - 1);
        if (next >= 0) {
            pager.setCurrentItem(next, false);
        }
        renderNote(Math.max(next, 0));
    }

    /**
     * Keeps the words being edited (when they changed) and shows the note's buttons again.
     */
    private void finishEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        topView.dismissKeyboard();
        topView.showOrHideInput(false);
        UserNote note = editingNote;
        editingNote = null;
        if (note == null) {
            return;
        }
        // The input is trimmed, and a null note text counts as "". Example: a null note and an
        // input of "  " compare equal, so nothing is written or posted.
        String idea = topView.getInputText().trim();
        if (!TextUtils.equals(idea, note.getTxtcontent() == null ? "" : note.getTxtcontent())) {
            note.setTxtcontent(idea);
            // Stamps the time of change before the upsert stores the note.
            note.setGmtModified(System.currentTimeMillis());
            NoteManager.getInstance().upsertNote(note);
            EventBusUtil.postEvent(new NoteEvent(NoteEvent.TYPE_UPDATE, note.getLocalId(), note.getBookId(),
                    note.getTargetType()));
        }
        // Redraws the bars so they show the saved words.
        renderNote(pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // While editing, the first back only closes the editor; a second back dismisses the
        // dialog.
        if (editing) {
            finishEditing();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasNotesOfResource() {
        if (resource == null) {
            return false;
        }
        // Counts this user's video notes for the book, the pcr id and this video; any count above
        // 0 is true.
        return NoteManager.getInstance().queryVideoNoteCountByBookId(UserManager.getInstance().getUserId(),
                resource.getBookId(), resource.getPcrId(), resource.getId(), UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO) > 0;
    }

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = notes.get(position).getImgs();
            // Only local file paths are decoded; empty or http paths leave the page without an
            // image.
            if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
                image.setImageBitmap(BitmapFactory.decodeFile(path));
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so after a
            // removal each page shows the note now at its position.
            return POSITION_NONE;
        }
    };
}
