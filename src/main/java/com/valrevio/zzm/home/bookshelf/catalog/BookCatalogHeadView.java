/*
 * Header of the catalog that shows the book's cover and name and the study days and hours. It
 * starts hidden with zero progress filled in, and either render method makes it visible, so book
 * data and progress may arrive in any order.
 */
package com.valrevio.zzm.home.bookshelf.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookStudyProgressDTO;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

public class BookCatalogHeadView extends BaseControlView {
	private ImageView thumbView;
	private TextView nameText, studyDayText, studyTimeText;

	public BookCatalogHeadView(Context context) {
		super(context);
	}

	public BookCatalogHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookCatalogHeadView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_book_catalog_head, this);
		thumbView = (ImageView) findViewById(R.id.iv_thumb);
		nameText = (TextView) findViewById(R.id.tv_name);
		studyDayText = (TextView) findViewById(R.id.tv_study_day);
		studyTimeText = (TextView) findViewById(R.id.tv_study_time);
		// Placeholder of "0" days and hours so the text is filled before real progress arrives.
		BookStudyProgressDTO bookStudyProgressDTO = new BookStudyProgressDTO();
		bookStudyProgressDTO.setStudyDaysText("0");
		bookStudyProgressDTO.setTotalHoursText("0");
		renderStudyProgress(bookStudyProgressDTO);
		setVisibility(View.GONE);
	}

	public void render(BookDTO bookDTO) {
		setVisibility(View.VISIBLE);
		// The same default drawable serves as both the loading and the error image.
		ImageLoader2.loadImage(getContext(), bookDTO.getThumbnails(), R.drawable.ic_default_book_thumb, R.drawable.ic_default_book_thumb, thumbView);
		nameText.setText(bookDTO.getName());
	}

	public void renderStudyProgress(BookStudyProgressDTO bookStudyProgressDTO) {
		// Also shows the header, so progress arriving before the book detail still makes it
		// visible.
		setVisibility(View.VISIBLE);
		studyDayText.setText(getResources().getString(R.string.study_day, bookStudyProgressDTO.getStudyDaysText()));
        studyTimeText.setText(getResources().getString(R.string.study_time, bookStudyProgressDTO.getTotalHoursText()));
	}

}
