package com.valrevio.zzm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

/**
 * One book on the shelf grid (BookShelfView): its cover and name, and in edit mode a check mark.
 * The shelf's "add book" tile (named BookShelfView.ADD_ITEM_NAME) shows the add picture instead.
 */
public class BookItemView extends BaseControlView {

    private ImageView coverImage;
    private TextView nameText;
    private ImageView checkImage;

    public BookItemView(Context context) {
        super(context);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_shelf_book_item, this);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        nameText = (TextView) findViewById(R.id.tv_name);
        checkImage = (ImageView) findViewById(R.id.iv_check);
    }

    /**
     * Normal mode: the book without a check mark.
     */
    public void render(Book book, int paddingBottom) {
        render(book, false, false, paddingBottom);
    }

    /**
     * In edit mode the check mark shows whether the book is selected; the add tile is hidden then,
     * since it can't be selected.
     */
    public void render(Book book, boolean editing, boolean checked, int paddingBottom) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), paddingBottom);
        boolean addItem = BookShelfView.ADD_ITEM_NAME.equals(book.getName());
        if (addItem) {
            coverImage.setImageResource(R.drawable.icon_shelf_add_book);
            // The add picture is a plain placeholder: the word tells what the tile does.
            nameText.setText("添加图书");
            checkImage.setVisibility(View.GONE);
            setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        coverImage.setImageResource(book.isClickRead() ? R.drawable.icon_book_cover_clickread
                : R.drawable.icon_book_cover_default);
        nameText.setText(book.getName());
        if (editing) {
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setImageResource(checked ? R.drawable.icon_book_checked : R.drawable.icon_book_unchecked);
        } else {
            checkImage.setVisibility(View.GONE);
        }
    }
}
