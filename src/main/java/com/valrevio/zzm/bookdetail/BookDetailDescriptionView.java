/*
 * Clickable row that shows a book description next to an arrow; render shows a placeholder string
 * and disables the row when the description is blank.
 */
package com.valrevio.zzm.bookdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;

public class BookDetailDescriptionView extends BaseButtonView {

    private TextView descText;
    private View arrowView;

    public BookDetailDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookDetailDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailDescriptionView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        this.setOrientation(VERTICAL);
        View.inflate(context, R.layout.view_book_detail_description, this);
        descText = (TextView) findViewById(R.id.tv_desc);
        arrowView = findViewById(R.id.iv_arrow);
    }

    public void render(String bookDesc) {

        String desc = null;
        // Whitespace-only text counts as empty, so "  " shows the placeholder, the arrow is made
        // INVISIBLE and keeps its space, and clicks are disabled.
        if(bookDesc == null || TextUtils.isEmpty(bookDesc.trim())) {
            desc = getResources().getString(R.string.label_empty_book_desc);
            arrowView.setVisibility(View.INVISIBLE);
            setEnabled(false);
        } else {
            // Each newline becomes a space, so "a\nb" renders as "a b" on one flowing line.
            desc = bookDesc.replaceAll("\\n", " ");
            arrowView.setVisibility(View.VISIBLE);
            setEnabled(true);
        }
        descText.setText(desc);
    }
}
