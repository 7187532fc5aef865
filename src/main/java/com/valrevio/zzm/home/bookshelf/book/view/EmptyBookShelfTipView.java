/*
 * Inflates the empty-shelf tip layout and forwards a click listener to its scan button and its
 * look-around view.
 */
package com.valrevio.zzm.home.bookshelf.book.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

/**
 * 书架下没有书时的提示信息控件
 */
public class EmptyBookShelfTipView extends BaseCustomView {

    public EmptyBookShelfTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmptyBookShelfTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyBookShelfTipView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_empty_book_shelf, this);
    }

    /**
     * The listener goes to the two children instead of this view, and both share it, so it must
     * tell them apart by view id.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        findViewById(R.id.btn_start_scan).setOnClickListener(onClickListener);
        findViewById(R.id.view_look_around).setOnClickListener(onClickListener);
    }
}
