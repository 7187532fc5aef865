/*
 * Builds the note editor in code: an input view for page, thoughts and tags above a child
 * NoteImageFragment for the picture, inside a scroll view. onViewCreated attaches the image
 * fragment, adds the save button and loads the note; for a stored note the note field stays null
 * until the load ends, and saveNote does nothing before then. shownState is taken from
 * currentState once the note is shown, and onCloseClick compares against it to decide whether to
 * ask. Tag results reach onActivityResult only when the activity passes them on, because the tag
 * editor is started from the activity.
 */
package com.valrevio.zzm.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.note.event.NoteEvent;
import com.yt.ytdeep.client.dto.UserNoteDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Writes a note or changes one: page (book notes), thoughts, tags and one picture. The arguments
 * say which: "localId" a stored note to change (none: a new one), "bookId" the book, "targetType"
 * what a new note is on (default a book note). Saving stores the note (and sends it) and tells the
 * note screens; leaving with changes asks first.
 */
public class NoteEditFragment extends Fragment {

    /**
     * Request code of the tag editor; onActivityResult keeps it and sends every other code to the
     * image fragment.
     */
    private static final int REQUEST_TAGS = 110;
    /**
     * Tag under which the image fragment is added and looked up again when the view is rebuilt.
     */
    private static final String IMAGE_TAG = "note_image";

    private NoteInputView inputView;
    private NoteImageFragment imageFragment;
    private UserNote note;
    private Long bookId;
    private Integer targetType = UserNoteDTO.USERNOTE_TARGETTYPE_BOOK;
    /**
     * Null means a new note; set from the arguments and cleared if the stored note is gone.
     */
    private Long localId;
    /** what the note held when shown, to tell whether it was changed */
    private String shownState = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong gives 0 for a missing key, so the key is checked first to keep a
            // missing id null rather than 0.
            if (args.containsKey("localId")) {
                localId = args.getLong("localId");
            }
            if (args.containsKey("bookId")) {
                bookId = args.getLong("bookId");
            }
            if (args.containsKey("targetType")) {
                targetType = args.getInt("targetType");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(page);
        inputView = new NoteInputView(inflater.getContext());
        // The page field shows only for book notes; the type here is the argument's and is set
        // again once the stored note is loaded.
        inputView.showOrHidePageContainer(UserNoteDTO.USERNOTE_TARGETTYPE_BOOK.equals(targetType));
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTags();
            }
        });
        page.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout imageContainer = new FrameLayout(inflater.getContext());
        // The id lets the child fragment transaction in onViewCreated place the image fragment
        // here.
        imageContainer.setId(R.id.fl_note_image);
        page.addView(imageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take all the space left over by a save bar
        // added later at index 0.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After re-creation the child fragment manager has restored the image fragment, so it is
        // reused instead of adding a second one.
        imageFragment = (NoteImageFragment) getChildFragmentManager().findFragmentByTag(IMAGE_TAG);
        if (imageFragment == null) {
            imageFragment = new NoteImageFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_note_image, imageFragment, IMAGE_TAG)
                    .commit();
        }
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), localId != null ? "编辑笔记" : "新建笔记");
        }
        addSaveButton((LinearLayout) view);
        loadNote();
    }

    /**
     * Saving is the title bar's own button (option) when the screen has the common bar, else a bar
     * of the page's own.
     */
    private void addSaveButton(LinearLayout root) {
        View.OnClickListener save = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        };
        // The activity's view with id option becomes the save button only if it is a TextView;
        // otherwise the bar below is built and put above the scroll view.
        View option = getActivity() != null ? getActivity().findViewById(R.id.option) : null;
        if (option instanceof TextView) {
            ((TextView) option).setText("保存");
            option.setVisibility(View.VISIBLE);
            option.setOnClickListener(save);
            return;
        }
        LinearLayout bar = new LinearLayout(root.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        bar.setPadding(UiUtils.d2p(16), 0, UiUtils.d2p(16), 0);
        TextView button = new TextView(root.getContext());
        button.setText("保存");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#3ca6fe"));
        button.setGravity(Gravity.CENTER);
        button.setPadding(UiUtils.d2p(12), 0, UiUtils.d2p(12), 0);
        button.setOnClickListener(save);
        bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UiUtils.d2p(44)));
        root.addView(bar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(44)));
    }

    private void loadNote() {
        // A new note is shown empty at once, and its state is recorded so leaving it untouched
        // asks nothing.
        if (localId == null) {
            note = new UserNote();
            shownState = currentState();
            return;
        }
        // The stored note is read on an io thread and handed back on the main thread.
        Single.fromCallable(new Callable<UserNote>() {
            @Override
            public UserNote call() throws Exception {
                UserNote stored = NoteManager.getInstance().queryNoteByLocalId(localId);
                // A note no longer stored comes back as a blank UserNote, whose null localId the
                // success handler below checks.
                return stored != null ? stored : new UserNote();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<UserNote>() {
            @Override
            public void onSuccess(UserNote stored) {
                if (inputView == null) {
                    return;
                }
                note = stored;
                if (stored.getLocalId() == null) {
                    // the note is gone meanwhile: a new one is written
                    localId = null;
                } else {
                    // Stored values replace those from the arguments; null ones leave the
                    // arguments' values.
                    if (stored.getTargetType() != null) {
                        targetType = stored.getTargetType();
                    }
                    if (stored.getBookId() != null) {
                        bookId = stored.getBookId();
                    }
                    inputView.showOrHidePageContainer(UserNoteDTO.USERNOTE_TARGETTYPE_BOOK.equals(targetType));
                    inputView.render(stored);
                    if (imageFragment != null) {
                        imageFragment.renderImage(stored.getImgs());
                    }
                }
                // Taken after rendering, so the loaded content counts as unchanged.
                shownState = currentState();
            }

            @Override
            public void onError(Throwable error) {
                // On a failed read the blank note makes saving write a new note.
                note = new UserNote();
            }
        });
    }

    private void editTags() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), NoteTagEditActivity.class);
        // The tags are copied into an ArrayList, which is Serializable, to travel as an extra.
        intent.putExtra("my_tags", (Serializable) new ArrayList<String>(inputView.getTags()));
        intent.putExtra("needSubmit", false);
        getActivity().startActivityForResult(intent, REQUEST_TAGS);
    }

    /**
     * Results of the tag editor, the camera and the gallery, passed on by the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAGS) {
            // Tags change only on RESULT_OK with data; the return below keeps the tag code from
            // the image fragment in every case.
            if (resultCode == Activity.RESULT_OK && data != null && inputView != null) {
                @SuppressWarnings("unchecked")
                List<String> tags = (List<String>) data.getSerializableExtra("my_tags");
                inputView.renderTags(tags);
            }
            return;
        }
        if (imageFragment != null) {
            imageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String currentState() {
        if (inputView == null) {
            return "";
        }
        // Page, thoughts, tags and photo joined with | into one string; a change to any of them
        // changes it, e.g. adding a tag alters the tags part.
        return inputView.getPage() + "|" + inputView.getIdea() + "|" + inputView.getTags() + "|"
                + (imageFragment != null ? imageFragment.getPhotoUri() : "");
    }

    private void saveNote() {
        // An existing note is null here until loadNote's read has finished, so an early tap saves
        // nothing.
        if (note == null || inputView == null) {
            return;
        }
        // Thoughts are trimmed, so only spaces count as empty; the note needs thoughts, a photo or
        // a tag to be saved.
        String idea = inputView.getIdea().trim();
        String photo = imageFragment != null ? imageFragment.getPhotoUri() : "";
        List<String> tags = inputView.getTags();
        if (TextUtils.isEmpty(idea) && TextUtils.isEmpty(photo) && tags.isEmpty()) {
            CustomToast.showToast("笔记内容不能为空");
            return;
        }
        // A stored note that turned out to be gone has a null localId too and is saved as new.
        boolean isNew = note.getLocalId() == null;
        long now = new Date().getTime();
        // Owner, book, type, status and creation time are set only on a new note; a changed note
        // keeps its own.
        if (isNew) {
            note.setUserId(UserManager.getInstance().getUserId());
            note.setUserName(UserManager.getInstance().getUserNick());
            note.setBookId(bookId);
            note.setTargetType(targetType);
            if (UserNoteDTO.USERNOTE_TARGETTYPE_BOOK.equals(targetType)) {
                // Only a book note points at the book as its target; other types leave the target
                // id as it is.
                note.setTargetId(bookId);
            }
            note.setStatus(UserNoteDTO.USERNOTE_STATUS_NORMAL);
            note.setGmtCreate(now);
        }
        note.setTxtcontent(idea);
        // Other note types keep their stored page number, since the page field is hidden for them.
        note.setPageNo(UserNoteDTO.USERNOTE_TARGETTYPE_BOOK.equals(targetType) ? inputView.getPage() : note.getPageNo());
        note.setTags(tags);
        note.setImgs(TextUtils.isEmpty(photo) ? null : photo);
        note.setGmtModified(now);
        note.setSyncStatus(NoteManager.SYNC_STATUS_PENDING);
        NoteManager.getInstance().upsertNote(note);
        // A note still without a localId after upsertNote is taken as not stored; the screen stays
        // open so the user can try again.
        if (note.getLocalId() == null) {
            CustomToast.showToast("保存失败，请稍后再试");
            return;
        }
        // The event carries add or update with the note's ids so the note screens can refresh.
        EventBusUtil.postEvent(new NoteEvent(isNew ? NoteEvent.TYPE_ADD : NoteEvent.TYPE_UPDATE, note.getLocalId(),
                note.getBookId(), note.getTargetType()));
        CustomToast.showToast("笔记已保存");
        close();
    }

    /**
     * Back: leaves at once when nothing changed, else asks whether to drop the changes.
     */
    public void onCloseClick() {
        if (getActivity() == null) {
            return;
        }
        if (currentState().equals(shownState)) {
            close();
            return;
        }
        // The negative button has no listener, so it only dismisses the dialog and editing goes
        // on.
        new AlertDialog.Builder(getActivity())
                .setMessage("放弃本次编辑？")
                .setNegativeButton("继续编辑", null)
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                })
                .show();
    }

    private void close() {
        if (inputView != null) {
            UiUtils.dismissKeyboard(inputView);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
