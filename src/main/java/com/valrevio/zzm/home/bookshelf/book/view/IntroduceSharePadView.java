package com.valrevio.zzm.home.bookshelf.book.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;

/**
 * The book's "introduction" and "share" entries as BookInfoHeadView places them beside the cover
 * on a tablet. The click listener goes to the two entries; the listener tells them apart by id
 * (tv_introduce, tv_share).
 */
public class IntroduceSharePadView extends BaseButtonView {

    public IntroduceSharePadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IntroduceSharePadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroduceSharePadView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        setId(R.id.view_introduce_share_pad);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.view_introduce_share_pad, this);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        findViewById(R.id.tv_introduce).setOnClickListener(listener);
        findViewById(R.id.tv_share).setOnClickListener(listener);
    }
}
