/*
 * Shows a grid bookshelf with a normal mode and a multi-select editing mode, chosen by the
 * GridView choice mode. Books go into BookAdapter, optionally followed by a placeholder add tile.
 * Bottom paddings are precomputed row by row, so titles in the same row line up. In editing mode a
 * BookShelfBottomBar is attached to the activity's decor view, and its cancel and delete buttons
 * come back to onClick. A confirmed delete hands the checked book ids to the Delegate, and
 * renderDeleteSuccess removes those ids and returns to normal mode.
 */
package com.valrevio.zzm.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.grid.GridColumnCalculator;
import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.bookshelf.book.view.EmptyBookShelfTipView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;

public class BookShelfView extends BaseControlView implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	// Name of the placeholder book that is shown as the "add book" tile
	public static final String ADD_ITEM_NAME="++";
	
	/**
	 * The Delegate is a class with empty default methods, so callers override only the callbacks
	 * they need.
	 */
	public static class Delegate {
		public void deleteSelectedBooks(Set<Long> bookIds){}

		public void onItemClick(Book book) {}
		public void onAddItemClick(){}
	}

	/**
	 * Holds the bottom padding in pixels, keyed by book id. updatePaddings adds or overwrites
	 * entries, and none are ever removed.
	 */
	private Map<Long,Integer> paddingCache=new HashedMap();
	private GridView gridView;
	private BookAdapter adapter;
	private LoadingDataTipsView loadingTips;
	private EmptyBookShelfTipView emptyView;
	private String emptyLabel;
	private ConfirmDialog deleteDialog;

	private Delegate delegate;
	private static final int COLUMN_COUNT = 3;
	private BookShelfBottomBar bottomBar;
	/**
	 * The real column count comes from GridColumnCalculator and is used both by the grid and for
	 * grouping rows in updatePaddings. COLUMN_COUNT is only the calculator's input.
	 */
	private int columnCount;
	public Delegate getDelegate() {
		return delegate;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}
	
	public BookShelfView(Context context) {
		super(context);
	}

	public BookShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookShelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showLoading() {
		// The loading tip appears only on an empty shelf, so a reload over existing books shows no
		// loading tip.
		if (getShelfCount() == 0) {
			loadingTips.showLoading();
		}
	}

	public boolean isEditing() {
		return gridView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
	}

	public boolean isNormal() {
		return gridView.getChoiceMode() == ListView.CHOICE_MODE_NONE;
	}

	public void renderMode(int renderMode,int position) {
		// Normal mode clears the checks and detaches the bar. Editing mode checks the given
		// position first when it is not negative, then attaches the bar. The count render that
		// follows does nothing until the bar has been created once.
		gridView.setChoiceMode(renderMode);
		if (isNormal()) {
			gridView.clearChoices();
			UiUtils.removeView(bottomBar);
		}
		else if (isEditing()) {
			if(position>=0){
				gridView.setItemChecked(position, true);
			}
			renderBottomBar();
		}
		renderBottomBar(gridView.getCheckedItemCount());
		refreshView();
	}

	public void dismissLoading() {
		loadingTips.hide();
	}

	public void render(List<Book> bookList) {
		render(bookList, true);
	}

	public void render(List<Book> bookList, boolean addAddItem) {
		adapter.clear();
		adapter.appendItems(bookList);
		// The add tile is added only when it is asked for and the list is not empty, so an empty
		// shelf shows the empty view and not a lone add tile.
		if (addAddItem && getShelfCount() > 0) {
			appendAddItem();
		}
		// Paddings are computed over the adapter's list, which includes the add tile.
		updatePaddings(adapter.getItemList());
		refreshView();
	}

	public void renderOwnBooks(List<Book> bookList) {
		adapter.clear();
		adapter.setClickRead(true);
		adapter.appendItems(bookList);
		updatePaddings(adapter.getItemList());
		adapter.notifyDataSetChanged();
		// For an empty list of own books, the tip view shows the empty label with the scan
		// drawable, and the separate empty view is not used.
		if (adapter.getCount() == 0) {
			loadingTips.renderEmpty(emptyLabel, R.drawable.selector_book_shelf_scan, UiUtils.getColor(R.color.color_66), 12);
		}
		else {
			loadingTips.hide();
		}
	}
	
	public void render(Book book){
		// Puts the book at the front unless an equal book is already listed. Paddings are not
		// recomputed, so the book gets the 25dp default unless its id is already cached.
		if(!adapter.getItemList().contains(book)){
			adapter.appendItem(book,0);
			adapter.notifyDataSetChanged();
		}
	}

	public void scrollTop() {
		// The selection is posted, so it applies after any pending layout.
		gridView.post(new Runnable() {
			
			@Override
			public void run() {
				gridView.setSelection(0);
			}
		});
	}

	private void appendAddItem() {
		Book book = new Book();
		// Id 0 and the name ++ mark the placeholder, but isAddItem checks only the name.
		book.setId(0L);
		book.setName(ADD_ITEM_NAME);
		adapter.appendItem(book);
	}

	public void renderDeleteSuccess(Set<Long> deleteBookDtos) {
		// The loop walks from the end, so removing an item does not shift the indexes it has yet
		// to visit.
		int n=adapter.getCount()-1;
		while(n>=0){
			Book book = adapter.getItem(n);
			if(deleteBookDtos.contains(book.getId())){
				adapter.removeItem(n);
				adapter.notifyDataSetChanged();
			}
			n--;
		}
		// Returning to normal mode clears the checks and detaches the bar.
		renderMode(ListView.CHOICE_MODE_NONE,0);
	}

	public boolean isAddItem(int position) {
		return ADD_ITEM_NAME.equals(adapter.getItem(position).getName());
	}

	public void refreshView() {
		adapter.notifyDataSetChanged();
		loadingTips.setVisibility(GONE);
		// The empty view shows whenever the adapter is empty, and this method always hides the
		// loading tip.
		emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
	}

	public void showNetworkError() {
		loadingTips.showError();
		emptyView.setVisibility(GONE);
	}

	public boolean isNetworkError() {
		return loadingTips.isNetworkError();
	}

	@Override
	protected void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Only the custom emptyLabel attribute is read. When it is missing from the XML,
			// getString returns null.
			int[] key = new int[] { R.attr.emptyLabel };
			TypedArray ta = context.obtainStyledAttributes(attrs, key);
			emptyLabel = ta.getString(0);
			ta.recycle();
		}
		else {
			emptyLabel = "";
		}
		inflate(context, R.layout.view_book_shelf, this);
		loadingTips = (LoadingDataTipsView) findViewById(R.id.view_tip);
		gridView = (GridView) findViewById(R.id.grid_shelf);
		emptyView = (EmptyBookShelfTipView) findViewById(R.id.view_empty_book_shelf);
		adapter = new BookAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		columnCount=new GridColumnCalculator(COLUMN_COUNT).calItemNum();
		gridView.setNumColumns(columnCount);
	}

	public int getShelfCount() {
		return adapter.getCount();
	}

	public void setItemLongClick(AdapterView.OnItemLongClickListener longClickListener) {
		gridView.setOnItemLongClickListener(longClickListener);
	}

	public void setOnClickListener(OnClickListener listener) {
		loadingTips.setOnClickListener(listener);
		emptyView.setOnClickListener(listener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isAddItem(position)) {
			// In editing mode the grid has already toggled the tapped item, so the add tile is
			// unchecked again and is never counted as selected.
			if (isEditing()) {
				gridView.setItemChecked(position, false);
			}
			if (delegate != null) {
				delegate.onAddItemClick();
			}
		}
		else {
			if (isNormal()) {
				if (delegate != null) {
					delegate.onItemClick(adapter.getItem(position));
				}
			} else {
				// In editing mode the grid has already toggled the check, so the item is redrawn
				// and the bar's count updated.
				adapter.notifyDataSetChanged();
				renderBottomBar(gridView.getCheckedItemCount());
			}
		}
	}

	private class BookAdapter extends BaseItemAdapter<Book> {

		boolean clickRead;

		void setClickRead(boolean clickRead) {
			this.clickRead = clickRead;
		}

		protected View createView(Context context) {
			return new BookItemView(context);
		}

		protected void bindView(int position, View view) {
			Book book=getItem(position);
			// Normal mode draws without check state, while editing mode passes whether this
			// position is checked.
			if (isNormal()) {
				((BookItemView) view)
						.render(book,getPaddingBottom(book));
			}
			else {
				((BookItemView) view).render(getItem(position), true,
						gridView.isItemChecked(position),getPaddingBottom(book));
			}
		}
	}
	
	public void renderBottomBar(int count) {
		if (bottomBar != null) {
			bottomBar.render(count);
		}
	}
	
	public void renderBottomBar() {
		if (bottomBar == null) {
			bottomBar=new BookShelfBottomBar(getContext());
			bottomBar.bindActions(this);
		}
		// The bar is attached only once to the activity window's decor view, pinned to the bottom
		// over other content. This cast requires the context to be an Activity whose decor view is
		// a FrameLayout.
		if (bottomBar.getParent() == null) {
			FrameLayout frameLayout = (FrameLayout) getActivity().getWindow().getDecorView();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			bottomBar.setLayoutParams(layoutParams);
			frameLayout.addView(bottomBar);
		} 
	}

	private Activity getActivity() {
		return (Activity) getContext();
	}
	
	private Set<Long> getSelectedBooks(){
		int len=gridView.getCount();
		Set<Long> bookSet=new HashSet<Long>();
		for(int n=0;n<len;n++){
			if(gridView.isItemChecked(n)){
				bookSet.add(adapter.getItem(n).getId());
			}
		}
		return bookSet;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			renderMode(ListView.CHOICE_MODE_NONE, 0);
			break;
		case R.id.btn_delete:
			// The dialog is built once and reused, and its confirm action reads the selection at
			// the time of confirmation.
			if (deleteDialog == null) {
				deleteDialog = new ConfirmDialog(getContext(), new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						deleteDialog.dismiss();
						if (delegate != null) {
							delegate.deleteSelectedBooks(getSelectedBooks());
						}
					}
				});
			}
			deleteDialog.render("确定删除所选书籍吗？");
			deleteDialog.show();
			break;
		default:
			break;
		}
	}
	
	private int getPaddingBottom(Book book){
		Integer paddingBottom = paddingCache.get(book.getId());
		// Books that are not in the cache yet get 25dp.
		return paddingBottom == null ? DensityUtil.dp2px(25) : paddingBottom;
	}

	// Every book in a grid row gets the same bottom padding, so titles line up
	private void updatePaddings(List<Book> bookList) {
		if (CollectionUtils.isNotEmpty(bookList)) {
			TextView tv = createMeasureTextView();
			int textWidth = DensityUtil.dp2px(88);
			int len = bookList.size();

			// Steps through one row at a time: with 3 columns and 7 books, rows start at 0, 3 and
			// 6, and each row's padding is stored for up to 3 books.
			for (int n = 0; n < len; n += columnCount) {
				int rowPadding = computeRowPadding(n, len, bookList, tv,
						textWidth);
				for (int m = n; m < len && m < columnCount + n; m++) {
					paddingCache.put(bookList.get(m).getId(), rowPadding);
				}
			}
		}
	}

	/**
	 * Returns true when n equals len minus m for some m from columnCount down to 0. With 3 columns
	 * and 7 books, n=6 matches 7-1 and is the last row, while n=3 matches nothing.
	 */
	private boolean isLastRow(int n, int len) {
		int m = columnCount;
		while (m >= 0) {
			if (n == len - m) {
				return true;
			}
			m--;
		}
		return false;
	}

	private int computeRowPadding(int n, int len, List<Book> books,
			TextView tv, int textWidth) {
		// A row that is not the last gets 25dp if any of its titles needs more than one line at
		// 88dp width, and 10dp otherwise. The last row always gets 10dp.
		if (!isLastRow(n, len)) {
			for (int m = n; m < len && m < columnCount + n; m++) {
				if (UiUtils.getTextLineCount(tv, books.get(m).getName(),
						textWidth) > 1) {
					return DensityUtil.dp2px(25);
				}
			}
			return DensityUtil.dp2px(10);
		} 
		return DensityUtil.dp2px(10);
	}
	
	private TextView createMeasureTextView(){
		// This detached TextView matches the title style (12sp, 2dp extra line spacing, two lines)
		// and is used only to count lines.
		TextView tv = new TextView(getContext());
		tv.setTextSize(12f);
		tv.setTextColor(UiUtils.getColor(R.color.color_22));
		tv.setLineSpacing(DensityUtil.dp2px(2), 1.0f);
		tv.setLines(2);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		return tv;
	}
}
