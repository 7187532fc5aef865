package com.valrevio.zzm.bookdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

/**
 * A row of a list of recommended books: cover, name, author and publisher, and a buy button shown
 * when the book has a shop page. The button carries its book as its tag (setBuyTag).
 */
public class BookRecommendItemView extends BaseCustomView {

    private ImageView thumbView;
    private TextView nameView;
    private TextView authorView;
    private TextView publisherView;
    private Button buyButton;

    public BookRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookRecommendItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_book_recommend_item, this);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        publisherView = (TextView) findViewById(R.id.tv_publisher);
        buyButton = (Button) findViewById(R.id.btn_buy);
        // A focusable button would take the row's taps from the list.
        buyButton.setFocusable(false);
    }

    /**
     * The listener of the buy button; it finds the book in the button's tag.
     */
    public void bindActions(View.OnClickListener listener) {
        buyButton.setOnClickListener(listener);
    }

    public void setBuyTag(BookDTO book) {
        buyButton.setTag(book);
    }

    public void render(BookDTO book) {
        UiUtils.setText(nameView, book.getName());
        UiUtils.setText(authorView, book.getAuthor());
        UiUtils.setText(publisherView, book.getPublisher());
        Glide.with(getContext())
                .load(book.getThumbnails())
                .placeholder(R.drawable.ic_default_book_thumb)
                .error(R.drawable.ic_default_book_thumb)
                .into(thumbView);
        buyButton.setVisibility(TextUtils.isEmpty(book.getBuyUrl()) ? View.GONE : View.VISIBLE);
    }
}
