/*
 * Tag editor built on a FlowLayout whose children are all EditTexts: committed tags first, then a
 * live input view at the end. Tapping a committed tag pops up a delete label, and tapping that
 * label removes the tag and notifies the delegate. Tapping the empty container commits the input
 * text as a tag. With the input empty, the first backspace highlights the previous tag and a
 * second one removes it. Commas typed into the input are stripped.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

public class EditTagFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = "EditTagFragment";
    private FlowLayout tagContainer;

    private TagLabelPopup deleteLabel;
    private Context context;

    private OnDeleteTagListener delegate;

    public OnDeleteTagListener getDelegate() {
        return delegate;
    }

    public void setDelegate(OnDeleteTagListener delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = inflater.getContext();
        tagContainer = (FlowLayout) inflater.inflate(R.layout.fragment_edit_tag, container, false);
        tagContainer.setOnTouchListener(EditTagFragment.this);
        setupInputView();
        return tagContainer;
    }

    /**
     * Returns the first committed tag whose text equals the given string exactly (untrimmed), or
     * null if none does.
     */
    public EditText findEditTagView(String tag) {
        int len = tagContainer.getChildCount();
        EditText childAt;
        // Stops before the last child so that the input view itself is never matched.
        for (int n = 0; n < len - 1; n++) {
            childAt = (EditText) tagContainer.getChildAt(n);
            if (childAt.getEditableText().toString().equals(tag)) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Unlike the touch and backspace paths, this does not call the delegate.
     */
    public void deleteTag(EditText editTag) {
        tagContainer.removeView(editTag);
    }

    public void addTag(String tag) {
        EditText newTag = createTagView();
        newTag.setText(tag);
        convertToTag(newTag);
        // Inserting at count-1 keeps the input view last. On an empty container the index is -1,
        // which addView treats as an append.
        tagContainer.addView(newTag, tagContainer.getChildCount() - 1);
    }

    public void renderMyTags(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            int len = tags.size();
            // Walks backwards and inserts each tag at index 0, so the list order is kept ahead of
            // any existing views: for [a, b], b goes in first, then a lands before it, giving a,
            // b.
            for (int n = len - 1; n >= 0; n--) {
                EditText tagView = createTagView();
                tagView.setText(tags.get(n));
                convertToTag(tagView);
                tagContainer.addView(tagView, 0);
            }
        }
    }

    public List<String> getEditTags() {
        int len = tagContainer.getChildCount();
        List<String> tags = new ArrayList<>();
        // Includes the input view, so uncommitted text is returned as a tag too, trimmed. Blank
        // views are skipped.
        for (int n = 0; n < len; n++) {
            EditText editTagView = (EditText) tagContainer.getChildAt(n);
            String tag = editTagView.getEditableText().toString().trim();
            if (!TextUtils.isEmpty(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Creates a fresh input view and appends it as the last child. Its own touch listener replaces
     * the fragment's.
     */
    private void setupInputView() {
        final EditText inputView = createTagView();
        inputView.setHint("添加标签");
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the keyboard is opened by hand on
                // ACTION_UP rather than by the normal EditText handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dismissDeleteLabel();
                        break;
                    case MotionEvent.ACTION_UP:
                        UiUtils.showKeyboard(inputView);
                        break;
                }
                return true;
            }
        });
        inputView.requestFocus();
        inputView.addTextChangedListener(new TagTextWatcher(inputView));
        // Backspace handling is attached at creation; TagTextWatcher later removes it while there
        // is text and restores it when the field is empty.
        inputView.setOnKeyListener(new DeleteKeyListener());
        tagContainer.addView(inputView);
    }

    /**
     * Shared by the container, every committed tag and the delete popup. Any ACTION_DOWN hides the
     * popup first. The view id on ACTION_UP then decides between showing the popup, deleting its
     * target, or committing the input.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dismissDeleteLabel();
                break;
            case MotionEvent.ACTION_UP:
                if (R.id.et_edit_tag == v.getId()) {
                    showDeleteLabel((TextView) v);
                } else if (R.id.view_delete == v.getId()) {
                    View deleteView = deleteLabel.getTargetView();
                    tagContainer.removeView(deleteView);
                    if (delegate != null) {
                        delegate.onDeleteTag();
                    }
                } else {
                    commitLastTag();
                }
                break;
        }

        return true;
    }

    /**
     * Acts only when the last child holds non-blank text. A duplicate moves the existing tag to
     * the end and clears the input: tags [a, b] with input "a" become [b, a] plus an empty input.
     * Otherwise the input itself becomes a tag and a new input is appended.
     */
    private void commitLastTag() {
        EditText prevEditView = getLastTagView();
        if (prevEditView != null && !TextUtils.isEmpty(prevEditView.getEditableText().toString().trim())) {
            String prevTag = prevEditView.getEditableText().toString().trim();

            EditText existEditTagView = findEditTagView(prevTag);
            if (existEditTagView != null) {
                tagContainer.removeView(existEditTagView);
                addTag(prevTag);
                prevEditView.setText("");
            } else {
                prevEditView.setText(prevTag);
                convertToTag(prevEditView);
                setupInputView();
            }
        }
    }

    /**
     * Making the view unfocusable stops further typing. Routing its touches to this fragment makes
     * a tap open the delete popup.
     */
    private void convertToTag(EditText tagView) {
        tagView.setFocusable(false);
        tagView.setFocusableInTouchMode(false);
        tagView.setOnTouchListener(EditTagFragment.this);
        tagView.setLongClickable(false);
        tagView.setHint("");
        tagView.setOnKeyListener(null);
        tagView.setBackgroundResource(R.drawable.selector_search_tip_hot_0);
    }

    private void showDeleteLabel(TextView v) {
        if (deleteLabel == null) {
            deleteLabel = new TagLabelPopup(context);
            deleteLabel.setOnTouchListener(EditTagFragment.this);
        }
        deleteLabel.showLabel(v);
    }

    public void dismissDeleteLabel() {
        if (deleteLabel != null) {
            deleteLabel.dismissLabel();
        }
    }

    private EditText getLastTagView() {
        // Returns the input view whenever it is the last child, or null for an empty container.
        return tagContainer.getChildCount() < 1 ? null : (EditText) tagContainer.getChildAt(tagContainer.getChildCount() - 1);
    }

    private EditText createTagView() {
        return (EditText) LayoutInflater.from(context).inflate(R.layout.view_note_tag_edit_item, tagContainer, false);
    }

    public static interface OnDeleteTagListener {
        void onDeleteTag();
    }

    /**
     * Delete键监控
     */
    class DeleteKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed;
            // Fires only on key-down of DEL with at least two children, meaning at least one tag
            // sits before the input.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && tagContainer.getChildCount() >= 2) {
                consumed = true;

                // The child at count-2 is the tag right before the input.
                EditText prevEdit = (EditText) tagContainer.getChildAt(tagContainer.getChildCount() - 2);
                if (prevEdit != null) {
                    // A second backspace on the tag already targeted by the popup removes it; the
                    // first press only shows the popup.
                    if (deleteLabel != null && prevEdit == deleteLabel.getTargetView()) {
                        dismissDeleteLabel();
                        tagContainer.removeView(deleteLabel.getTargetView());
                        if (delegate != null) {
                            delegate.onDeleteTag();
                        }
                    } else {
                        showDeleteLabel((TextView) prevEdit);
                    }
                }
            } else {
                consumed = false;
            }
            return consumed;
        }
    }

    /**
     * 标签输入框
     */
    class TagTextWatcher implements TextWatcher {
        EditText editText;

        public TagTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            // setText re-runs afterTextChanged with the stripped text, which then falls into one
            // of the other branches: "ab," becomes "ab" and gets the tag background.
            if (text.contains(",")) {
                text = text.replaceAll(",", "");
                editText.setText(text);
            } else if (text.length() > 0) {
                editText.setBackgroundResource(R.drawable.selector_search_tip_hot_0);
                editText.setOnKeyListener(null);
            } else {
                editText.setBackgroundColor(Color.TRANSPARENT);
                // A new DeleteKeyListener is attached each time the input becomes empty, so
                // backspace can step back into the tags again.
                editText.setOnKeyListener(new DeleteKeyListener());
            }
        }
    }
}
