/*
 * Shows a book's introduction text from the "description" intent extra, falling back to the
 * empty-description label.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.zzm.R;

/**
 * 书本介绍
 */
public class BookDescriptionActivity extends BaseActivity2 {
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_description);
        setTitleRes(R.string.book_introduce);

        String description = getIntent().getStringExtra("description");
        contentView = (TextView) findViewById(R.id.tvContent);

        // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so both show
        // label_empty_book_desc.
        if (!TextUtils.isEmpty(description)) {
            contentView.setText(description);
        } else {
            contentView.setText(R.string.label_empty_book_desc);
        }
    }
}
