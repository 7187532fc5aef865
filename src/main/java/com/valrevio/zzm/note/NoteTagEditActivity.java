/*
 * Lets the user choose tags for a note: the tags passed in as "my_tags" go into an editable
 * EditTagFragment, and every tag stored for the current user is loaded into a flow of tappable
 * chips. Tapping a chip adds that tag to the fragment, or removes it if already present, and
 * recolours every chip so the chosen ones show blue. With "needSubmit" set, the right button
 * writes the tags into the passed note, upserts it, posts a NoteEvent, returns the list and
 * finishes. Without it, the list is returned as the result when the user presses back.
 */
package com.valrevio.zzm.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.ormlite.ResultCallback;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.zzm.R;
import com.valrevio.zzm.note.event.NoteEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NoteTagEditActivity extends BaseActivity3 implements View.OnClickListener {
    private FlowLayout tagFlowLayout;
    private View tagLabel;
    private EditTagFragment tagFragment;
    private UserNote note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag decides whether the right button is shown and clickable, and whether back
        // returns the chosen tags.
        needSubmit = getIntent().getBooleanExtra("needSubmit", false);
        // May be null; the submit path then finishes without saving or setting a result.
        note = (UserNote) getIntent().getSerializableExtra("note");
        setContentView(R.layout.activity_note_tag_edit);
    }

    private boolean needSubmit;
    private ImageButton rightButton;

    @Override
    protected void initView() {
        // The fragment comes from the layout; its delete listener recolours the chips when a tag
        // is removed inside the fragment.
        tagFragment = (EditTagFragment) getSupportFragmentManager().findFragmentById(R.id.frag_edit_tag);
        tagFragment.setDelegate(deleteListener);
        tagFlowLayout = (FlowLayout) findViewById(R.id.flow_view_my);
        rightButton = (ImageButton) findViewById(R.id.btn_right);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        rightButton.setVisibility(needSubmit ? View.VISIBLE : View.INVISIBLE);
        if (needSubmit) {
            rightButton.setOnClickListener(this);
        }
        tagLabel = findViewById(R.id.tv_tag_label);
        final ImageButton backButton = (ImageButton) findViewById(R.id.btn_left);
         backButton.setImageResource(R.drawable.button_back);
        setTitleText(R.string.title_edit_tag);
        loadTagList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A chip works as a toggle: an existing edit view with the same text means the tag is
            // removed, otherwise it is added, and the chip colours are then recomputed.
            case R.id.tv_tag_item: {
                tagFragment.dismissDeleteLabel();
                TextView tagItem = (TextView) v;
                String tagText = tagItem.getText().toString();
                EditText editText = tagFragment.findEditTagView(tagText);
                if (editText != null) {
                    tagFragment.deleteTag(editText);
                } else {
                    tagFragment.addTag(tagText);
                }
                refreshTagStyles();
                break;
            }

            case R.id.btn_right: {
                if (note != null) {
                    List<String> tags = tagFragment.getEditTags();
                    note.setTags(tags);
                    NoteManager noteModel = NoteManager.getInstance();
                    // The note gets sync status 0 and the current epoch millis as its modified
                    // time, and these are stored by the upsert.
                    note.setSyncStatus(0);
                    note.setGmtModified(new Date().getTime());
                    noteModel.upsertNote(note);
                    NoteEvent noteEvent = new NoteEvent(2, note.getLocalId(), note.getBookId());
                    EventBus.postEvent(noteEvent);
                    saveResultTags();
                }
                // Runs whether or not a note was passed, so a null note closes the screen with no
                // result.
                finish();
                break;
            }

            default:break;
        }
    }

    /**
     * The list is stored under the same "my_tags" key the screen reads its input from, so a caller
     * can pass the result straight back in.
     */
    private void saveResultTags(){
        Intent intent = new Intent();
        intent.putExtra("my_tags", (Serializable) tagFragment.getEditTags());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // In submit mode back leaves with no result, so unsaved changes are dropped; otherwise the
        // current selection is returned.
        if (needSubmit) {
            super.onBackPressed();
        } else {
            saveResultTags();
            super.onBackPressed();
        }
    }

    private void loadTagList() {
        // If the extra is missing, null is handed to renderMyTags.
        final List<String> myTagList = (List<String>) getIntent().getSerializableExtra("my_tags");
        tagFragment.renderMyTags(myTagList);

        NoteManager noteModel = NoteManager.getInstance();
        // The callback rebuilds the chip list from scratch; removeAllViews keeps a repeated result
        // from duplicating chips.
        noteModel.queryAllTags(UserManager.getInstance().getUserId(), new ResultCallback<List<String>>() {
            @Override
            public void onQueryResult(List<String> allTags) {
                if (allTags != null && !allTags.isEmpty()) {
                    tagFlowLayout.removeAllViews();
                    tagLabel.setVisibility(View.VISIBLE);
                    tagFlowLayout.setVisibility(View.VISIBLE);
                    for (String tag : allTags) {
                        TextView tagItem = createTagView();
                        tagItem.setText(tag);
                        tagItem.setOnClickListener(NoteTagEditActivity.this);
                        tagFlowLayout.addView(tagItem);
                    }
                    // Recolouring after the rebuild makes the new chips match the tags already in
                    // the fragment.
                    refreshTagStyles();
                } else {
                    tagLabel.setVisibility(View.GONE);
                    tagFlowLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private TextView createTagView() {
        // Inflating with the parent but without attaching gives the chip FlowLayout params;
        // addView attaches it later.
        return (TextView) getLayoutInflater().inflate(R.layout.view_note_tag_text_item, tagFlowLayout, false);
    }

    /**
     * Compares each chip's text with the fragment's current tags by exact string; e.g. tags
     * ["work"] and chips "work","home" make "work" blue and "home" grey.
     */
    private void refreshTagStyles() {
        List<String> myTags = tagFragment.getEditTags();
        int childCount = tagFlowLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is a TextView because all of them come from createTagView.
            TextView item = (TextView) tagFlowLayout.getChildAt(i);
            String tagText = item.getText().toString();
            if (myTags.contains(tagText)) {
                item.setBackgroundResource(R.drawable.selector_round_blue_stroke_tag);
                item.setTextColor(ContextCompat.getColor(this, R.color.blue_a));
            } else {
                item.setBackgroundResource(R.drawable.selector_round_grey_stroke_tag);
                item.setTextColor(ContextCompat.getColor(this, R.color.color_66));
            }
        }
    }

    private EditTagFragment.OnDeleteTagListener deleteListener = new EditTagFragment.OnDeleteTagListener() {
        @Override
        public void onDeleteTag() {
            refreshTagStyles();
        }
    };
}
