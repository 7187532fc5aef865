/*
 * Shows the frame at imagePath in a NoteEditorView and binds that view's close and save buttons to
 * onClick, which tells them apart by id. Save builds a UserNote from the resource and the input,
 * writes it through NoteManager, and treats a missing local id as a failure: it shows a toast and
 * leaves the dialog open. A successful save posts a NoteEvent, hides the keyboard and dismisses.
 * Every dismissal, whether by save, close or the system, goes through the dismiss listener, which
 * counts the video's notes in NoteManager and passes the result to the delegate.
 */
package com.valrevio.kdtk.video.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.note.NoteManager;
import com.valrevio.zzm.note.event.NoteEvent;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;

/**
 * Writes a note on a video frame (VideoPlayerActivity): a full-screen dialog showing the frame
 * taken at position (ms) with the words the user writes. Saving keeps the note as a video note of
 * the resource (NoteManager, which sends it to the server): the frame is its picture and the
 * second it was taken at is its page number, the place the note list plays it from. The
 * NoteEditorView.Delegate hears when the dialog goes away.
 */
public class NoteEditorFragment extends Dialog implements View.OnClickListener {

    /**
     * May be null: save then only closes the dialog, and hasVideoNotes reports false.
     */
    private final ResourceDTO resource;
    private final String imagePath;
    /**
     * In milliseconds of the video.
     */
    private final long position;
    private NoteEditorView editorView;
    private NoteEditorView.Delegate delegate;

    public NoteEditorFragment(Activity activity, ResourceDTO resource, String imagePath, long position) {
        super(activity, R.style.Dialog_Fullscreen);
        this.resource = resource;
        this.imagePath = imagePath;
        this.position = position;
        setOwnerActivity(activity);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        editorView = new NoteEditorView(activity);
        editorView.renderImage(imagePath);
        editorView.bindActions(this);
        setContentView(editorView, NoteEditorView.fullSize());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Adjust-resize shrinks the window when the keyboard opens, so the input at the
            // editor's bottom stays above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (delegate != null) {
                    // The count is read at dismissal, so it includes a note that was just saved.
                    delegate.onDismiss(hasVideoNotes());
                }
            }
        });
    }

    public void setDelegate(NoteEditorView.Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // These ids are the ones NoteEditorView gives its buttons.
        if (R.id.btn_save == v.getId()) {
            save();
        } else if (R.id.img_back == v.getId()) {
            dismiss();
        }
    }

    private void save() {
        if (resource == null) {
            dismiss();
            return;
        }
        UserNote note = new UserNote();
        note.setUserId(UserManager.getInstance().getUserId());
        note.setUserName(UserManager.getInstance().getUserNick());
        note.setBookId(resource.getBookId());
        note.setSectionId(resource.getPcrId());
        note.setTargetId(resource.getId());
        note.setTargetType(UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO);
        note.setStatus(UserNoteDTO.USERNOTE_STATUS_NORMAL);
        // An empty input gives empty text; the note is still saved with its frame.
        note.setTxtcontent(editorView.getInputText().trim());
        // An empty path is stored as null, so the note has no picture.
        note.setImgs(TextUtils.isEmpty(imagePath) ? null : imagePath);
        // Integer division keeps whole seconds: a frame at 83750 ms gives page 83.
        note.setPageNo((int) (position / 1000));
        NoteManager.getInstance().upsertNote(note);
        // The dialog stays open so the user can try again.
        if (note.getLocalId() == null) {
            CustomToast.showToast(getContext().getString(R.string.note_save_failed));
            return;
        }
        // The event carries the local id, book and target type so screens listening for notes can
        // refresh.
        EventBusUtil.postEvent(new NoteEvent(NoteEvent.TYPE_ADD, note.getLocalId(), note.getBookId(),
                note.getTargetType()));
        CustomToast.showToast(getContext().getString(R.string.note_saved));
        UiUtils.dismissKeyboard(editorView.getInputEdit());
        dismiss();
    }

    private boolean hasVideoNotes() {
        if (resource == null) {
            return false;
        }
        // Counts the user's video notes on this book, section and resource; any count above zero
        // gives true.
        return NoteManager.getInstance().queryVideoNoteCountByBookId(UserManager.getInstance().getUserId(),
                resource.getBookId(), resource.getPcrId(), resource.getId(), UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO) > 0;
    }
}
