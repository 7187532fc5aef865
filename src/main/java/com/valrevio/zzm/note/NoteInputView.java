/*
 * Compound input view for a note's page number, free-text idea and tag list, all inflated from one
 * layout. render fills the fields from a UserNote, and getPage, getIdea and getTags read the
 * user's input back. Tags appear as one TextView per tag in a FlowLayout and are read back from
 * those children. A watcher on the page field clears any text that starts with zero, and focus on
 * either edit field logs a tracking event. Visibility helpers let the host hide sections, and
 * disableInputView makes the view read-only.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

public class NoteInputView extends BaseButtonView implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Longest page-number text that render will put into the page field; longer values leave it
     * empty.
     */
    public static final int MAX_PAGE_LENGTH = 4;

    private View tagItemRow;
    private TextView hintView;
    private FlowLayout tagFlowLayout;
    private EditText ideaEditText;
    private EditText pageEditText;
    private TextView pageTextView;
    private View pageContainer;
    private View tagContainer;
    private View ideaContainer;
    private View dividerLine;
    private ImageView arrowView;

    public NoteInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteInputView(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view and looks up the child views. It registers this object as
     * focus listener on both edit fields and as text watcher on the page field.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_note_input, this);
        tagItemRow = findViewById(R.id.rl_tag_item);
        hintView = (TextView) findViewById(R.id.tv_hint);
        tagFlowLayout = (FlowLayout) findViewById(R.id.flow_view);
        ideaEditText = (EditText) findViewById(R.id.et_input_idea);
        ideaEditText.setOnFocusChangeListener(this);
        pageEditText = (EditText) findViewById(R.id.et_input_page);
        pageEditText.setOnFocusChangeListener(this);
        pageTextView = (TextView) findViewById(R.id.tv_page);
        pageContainer = findViewById(R.id.ll_page_container);
        dividerLine = findViewById(R.id.v_line);
        tagContainer = findViewById(R.id.ll_tag_container);
        ideaContainer = findViewById(R.id.ll_idea_container);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        pageEditText.addTextChangedListener(this);
    }

    public void render(UserNote userNote) {
        // A null page leaves the page field untouched. For example, page 123 gives "123" and the
        // cursor moves to its end, while page 12345 has five characters, over MAX_PAGE_LENGTH of
        // 4, so the field is cleared.
        if (userNote.getPageNo() != null) {
            String pageStr = userNote.getPageNo() + "";
            if (pageStr.length() <= MAX_PAGE_LENGTH) {
                pageEditText.setText(pageStr);
                // Setting the text runs afterTextChanged, which can clear it (for example, for
                // "0"). The selection call is wrapped so an index past the new length is
                // tolerated.
                if (pageStr.length() > 0 && pageStr.length() <= MAX_PAGE_LENGTH) {
                    try {
                        pageEditText.setSelection(pageStr.length());
                    } catch (Exception ex) {
                    }
                }
            } else {
                pageEditText.setText("");
            }
        }
        // A null text content keeps whatever the idea field already holds.
        if (userNote.getTxtcontent() != null) {
            ideaEditText.setText(userNote.getTxtcontent());
        }
        renderTags(userNote.getTags());
    }

    public void renderPageText(String pageText) {
        if (TextUtils.isEmpty(pageText)) {
            pageTextView.setText("");
        } else {
            pageTextView.setText(pageText);
        }
    }

    public void renderTags(List<String> tags) {
        // Old tag views are removed first, so each call replaces the tags rather than appending to
        // them. The hint is shown only when the list is null or empty.
        tagFlowLayout.removeAllViews();
        if (tags != null && !tags.isEmpty()) {
            UiUtils.showOrHideView(hintView, false);
            for (String tag : tags) {
                TextView textView = createTagView();
                textView.setText(tag);
                tagFlowLayout.addView(textView);
            }
        } else {
            UiUtils.showOrHideView(hintView, true);
        }
    }

    public void disableInputView() {
        pageEditText.setEnabled(false);
        ideaEditText.setEnabled(false);
        // A disabled tag row no longer fires the listener set through setOnClickListener, and the
        // arrow is hidden.
        tagItemRow.setEnabled(false);
        arrowView.setVisibility(GONE);
    }

    public void showOrHideIdeaContainer(boolean isShow) {
        UiUtils.showOrHideView(ideaContainer, isShow);
    }

    public void showOrHidePageContainer(boolean isShow) {
        UiUtils.showOrHideView(pageContainer, isShow);
    }

    public void showOrHideTagContainer(boolean isShow) {
        UiUtils.showOrHideView(tagContainer, isShow);
    }

    public void showOrHideLine(boolean isShow) {
        UiUtils.showOrHideView(dividerLine, isShow);
    }

    public String getIdea() {
        return ideaEditText.getEditableText().toString();
    }

    public Integer getPage() {
        String pageStr = pageEditText.getEditableText().toString();
        // Returns null when CrashReportHelper.isDigits rejects the text; otherwise returns the
        // parsed number.
        return CrashReportHelper.isDigits(pageStr) ? Integer.parseInt(pageStr) : null;
    }

    /**
     * Reads the tags back from the flow layout's children in display order, so the list reflects
     * the last renderTags call.
     */
    public List<String> getTags(){
        List<String> results = new ArrayList<String>();
        for (int i = 0; i < tagFlowLayout.getChildCount(); i++) {
            TextView textView = (TextView) tagFlowLayout.getChildAt(i);
            results.add(textView.getText().toString());
        }
        return results;
    }

    /**
     * Clicks are routed to the tag row only, so a listener set on this view fires for taps on that
     * row and nowhere else.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        tagItemRow.setOnClickListener(listener);
    }

    private TextView createTagView() {
        return (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_note_tag_small_item, tagFlowLayout, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A page number may not start with zero: typing "0" or "05" empties the field. setText
        // re-enters this method with empty text, which does not match, so the clearing stops
        // there.
        if (s.toString().startsWith("0")) {
            pageEditText.setText("");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is tracked, and each edit field logs its own event.
        if (hasFocus) {
            switch (v.getId()) {
                // 页码
                case R.id.et_input_page:
                    EventTracker.getInstance().addEvent(
                            EventDetailDTO.ACTION_CLICK_NOTE_EDIT_PAGENO, 0l,
                            null);
                    break;

                // 灵感
                case R.id.et_input_idea:
                    EventTracker.getInstance().addEvent(
                            EventDetailDTO.ACTION_CLICK_NOTE_EDIT_TEXTCONTENT,
                            0l, null);
                    break;
            }
        }
    }

    /**
     * Shows the page container when falg is true; otherwise sets it to GONE so it takes no layout
     * space.
     */
    public void showPageLinearContainer(boolean falg){
        pageContainer.setVisibility(falg ? View.VISIBLE : View.GONE);
    }
}
