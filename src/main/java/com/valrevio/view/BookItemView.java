/*
 * Builds a list row in code: a one-pixel grey line on top, then a padded horizontal row holding a
 * fixed-size cover, a weighted text column and a check box. setData fills the row for one book and
 * position each time the list binds it. The Checkable methods act only on the check box, so a list
 * that tracks checked rows can set and read their state through the row itself.
 */
package com.valrevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ImageLoader;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * A book as a row of a list: its cover, name and author; while the list is edited, a check box to
 * pick it. The first row has no line above it.
 */
public class BookItemView extends LinearLayout implements Checkable {

    private ImageView coverImage;
    private TextView nameText;
    private TextView authorText;
    private CheckBox checkBox;
    private View topLine;

    public BookItemView(Context context) {
        super(context);
        init(context);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors call this, and it creates every child, so the fields are set once the view
     * exists.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        topLine = new View(context);
        topLine.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
        // The height is 1 px, not dp, so the line stays a hairline on every screen density.
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        int pad = DensityUtil.dp2px(context.getResources(), 12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover box is 54 by 72 dp (3:4 portrait), and CENTER_CROP fills it by cutting off
        // whatever overflows.
        row.addView(coverImage, new LayoutParams(DensityUtil.dp2px(context.getResources(), 54),
                DensityUtil.dp2px(context.getResources(), 72)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        nameText.setMaxLines(2);
        authorText = new TextView(context);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        authorText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        texts.addView(nameText);
        texts.addView(authorText);
        // Width 0 with weight 1 gives the text column whatever space the cover and check box
        // leave, so a long name wraps to its two lines instead of pushing the check box off the
        // row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // The box is neither focusable nor clickable, so a tap reaches the row and its list; the
        // box only shows what setChecked or toggle set.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
        row.addView(checkBox);
        addView(row);
    }

    /**
     * Shows the book at the position of its list; editing shows the check box.
     */
    public void setData(BookDTO book, int position, boolean editing) {
        // Rows are reused, so visibility is set both ways on every bind; only position 0 hides the
        // line.
        topLine.setVisibility(position == 0 ? GONE : VISIBLE);
        nameText.setText(book.getName());
        authorText.setText(book.getAuthor());
        // Only a null author collapses the line; an empty string keeps an empty line visible.
        authorText.setVisibility(book.getAuthor() == null ? GONE : VISIBLE);
        ImageLoader.loadImage(getContext(), book.getThumbnails(), coverImage);
        checkBox.setVisibility(editing ? VISIBLE : GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
