/*
 * A horizontally scrolling tab strip that builds one view per data item through a MenuFactory. It
 * keeps the selected tab's text colour and an underline indicator in step with an optional
 * ViewPager, and forwards pager events to an optional listener. A data change only sets
 * dataChanged and invalidates; the views are rebuilt in the next onDraw once the strip has a
 * width. A selection from a click, selectMenu or a page change recolours the old and new tabs and
 * sets scrollPending, so a later draw scrolls the tab into view. Each onDraw pass does only one of
 * three jobs: rebuild, scroll or paint.
 */
package com.valrevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据指定样式和内容动态产生视图的菜单视图类，直接结合ViewPager使用；
 * 比如指定边框、内容居中、高亮、字色等（待完善）
 * 
 */
public class ScrollMenu4ViewPager extends HorizontalScrollView implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	protected LinearLayout menuContainer;
	protected int normalTextColor;
	protected int selectTextColor;
	protected int normalLineColor;
	//是否有菜单分隔线
	protected boolean hasSpaceLine;
	//是否有底部线
	protected boolean hasBottomLine;
	//每个菜单宽度
	protected int itemWidth;
	//底部线高度
	protected int bottomLineHeight;
	//分隔线宽度
	protected int spaceLineWidth;
	//分隔线高度
	protected int spaceLineHeight;
	//分隔线两边空白距离
	protected int spaceLineMargin;
	//选中指示线宽度，-1表示与菜单等宽
	protected int indicatorLineWidth;
	//选中指示线高度
	protected int indicatorLineHeight;
	//选中指示线两边留白
	protected int indicatorLineMargin;
	//单位尺寸
	protected int unitSize;
	//视图工厂，根据参数返回具体的视图
	protected MenuFactory<? extends MenuData> menuFactory;
	
	/**
	 * Set by dataChangeListener and cleared by onDraw after refreshMenu has run.
	 */
	protected boolean dataChanged;
	/**
	 * Set by updateSelection and cleared after one onDraw pass has scrolled to the selected tab.
	 */
	protected boolean scrollPending;
	/**
	 * Index of the highlighted tab, 0 until something is selected.
	 */
	protected int selectedIndex;
	protected Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected ViewPager viewPager;
	protected ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Handed to the factory, so a later setMenuDatas call also schedules a rebuild of this strip.
	 */
	protected OnDataChangeListener dataChangeListener = new OnDataChangeListener() {
		@Override
		public void onDataChanged() {
			dataChanged = true;
			invalidate();
		}
	};

	/**
	 * Construct with parameters.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The setting parameters in layout xml.
	 */
	public ScrollMenu4ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// unitSize is 5 dp in whole pixels, and the size defaults are multiples or fractions of
		// it. At density 3 it is 15 px, which gives a 300 px itemWidth, a 1 px bottom line and a 7
		// px indicator.
		unitSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		// The styled attributes are read once, then recycled as TypedArray requires.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabMenu);
		loadAttributes(array);
		array.recycle();
	}

	/**
	 * 初始化各个属性
	 * @param array
	 */
	protected void loadAttributes(TypedArray array) {
		hasSpaceLine = array.getBoolean(R.styleable.TabMenu_hasSpaceLine, true);
		hasBottomLine = array.getBoolean(R.styleable.TabMenu_hasBottomLine, true);

		itemWidth = array.getDimensionPixelOffset(R.styleable.TabMenu_itemWidth, unitSize * 20);
		bottomLineHeight = array.getDimensionPixelOffset(R.styleable.TabMenu_bottomLineHeight, unitSize / 10);

		spaceLineWidth = array.getDimensionPixelOffset(R.styleable.TabMenu_spaceLineWidth, unitSize / 10);
		spaceLineMargin = array.getDimensionPixelOffset(R.styleable.TabMenu_spaceLineMargin, 0);
		spaceLineHeight = array.getDimensionPixelOffset(R.styleable.TabMenu_spaceLineHeight, LayoutParams.MATCH_PARENT);

		// The default MATCH_PARENT (-1) is the "full tab width" case. onDraw narrows the indicator
		// only when this value is positive.
		indicatorLineWidth = array.getDimensionPixelOffset(R.styleable.TabMenu_indicatorLineWidth,
				LayoutParams.MATCH_PARENT);
		indicatorLineHeight = array.getDimensionPixelOffset(R.styleable.TabMenu_indicatorLineHeight, unitSize / 2);
		indicatorLineMargin = array.getDimensionPixelOffset(R.styleable.TabMenu_indicatorLineMargin, 0);

		normalLineColor = array.getColor(R.styleable.TabMenu_normalLineColor, 0x33333333);
		normalTextColor = array.getColor(R.styleable.TabMenu_normalTextColor, 0xff474747);
		selectTextColor = array.getColor(R.styleable.TabMenu_selectTextColor, 0xff00a0e9);

		indicatorPaint.setColor(selectTextColor);
		indicatorPaint.setStrokeWidth(indicatorLineHeight);

		bottomLinePaint.setColor(normalLineColor);
		bottomLinePaint.setStrokeWidth(bottomLineHeight);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// All tabs and dividers go into one horizontal container of wrap-content width. That
		// container is what the strip scrolls when the tabs are wider than the view.
		menuContainer = new LinearLayout(getContext());
		menuContainer.setOrientation(LinearLayout.HORIZONTAL);
		menuContainer.setGravity(Gravity.CENTER_VERTICAL);

		addView(menuContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * A null factory is ignored. A rebuild is scheduled right away only if the factory already
	 * holds data; otherwise it happens when setMenuDatas is called.
	 */
	public void setMenuFactory(MenuFactory<? extends MenuData> menuFactory){
		if(null != menuFactory){
			this.menuFactory = menuFactory;
			this.menuFactory.setOnDataChangeListener(dataChangeListener);

			if (menuFactory.getMenuDatas() != null) {
				dataChangeListener.onDataChanged();
			}
		}
	}

	public void loadMenuWithDefaultFactory(List<MenuData> menuData){
		// Data is set before the listener is attached, so the rebuild comes from setMenuFactory's
		// own data check.
		MenuFactory<MenuData> menuFactory = new MenuFactory<MenuData>();
		menuFactory.setMenuDatas(menuData);
		setMenuFactory(menuFactory);
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;

		if (viewPager != null) {
			// The pager gets this strip as its listener. Other code that wants page events should
			// register through setOnPageChangeListener here.
			viewPager.setOnPageChangeListener(this);
		}
	}

	/**
	 * The selection is also applied without a pager, so the strip can be used on its own.
	 */
	public void selectMenu(int index) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
		updateSelection(index);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public MenuFactory<? extends MenuData> getMenuFactory() {
		return menuFactory;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// refreshMenu divides the current width among the tabs, so the rebuild waits until the
		// strip has a width.
		if (dataChanged && getWidth() > 0) {
			refreshMenu();
			dataChanged = false;
		} else if (scrollPending && menuFactory!=null && selectedIndex < menuFactory.getMenuCount()) {
			View selectView = menuFactory.getMenuView(selectedIndex);
			// With width 1000, itemWidth 200 and the tab's left edge at 1200, the offset is 400.
			// Scrolling to 400 puts the tab at the right edge. A tab already within view gives an
			// offset of 0 or less and scrolls back to 0.
			int offset = selectView.getLeft() - (getWidth() - itemWidth);

			if (offset > 0) {
				smoothScrollTo(selectView.getLeft() - (getWidth() - itemWidth), 0);
			} else {
				smoothScrollTo(0, 0);
			}

			scrollPending = false;
		} else {
			super.onDraw(canvas);
			
			if (menuFactory!=null && menuFactory.getMenuCount() > selectedIndex) {
				if (hasBottomLine) {
					// The line spans getScrollX() to getScrollX() + getWidth(), so it stays under
					// the visible part of the strip however far it is scrolled.
					canvas.drawLine(getScrollX(), getBottom(), getScrollX() + getWidth(), getBottom(), bottomLinePaint);
				}

				View selectView = menuFactory.getMenuView(selectedIndex);
				int offset = 0;
				
				// A 200 px tab with an 80 px indicator gives an inset of 60 per side, so the line
				// runs from 60 to 140. indicatorLineMargin then insets both ends further.
				if (indicatorLineWidth>0 && selectView.getWidth() > indicatorLineWidth) {
					offset = (selectView.getWidth() - indicatorLineWidth) / 2;
				}
				offset += indicatorLineMargin;

				canvas.drawLine(selectView.getLeft() + offset, selectView.getBottom(), selectView.getRight() - offset,
						selectView.getBottom(), indicatorPaint);
			}
		}
	}
	
	/** 刷新动态生成的菜单视图 */
	protected void refreshMenu() {
		// The removal is done in layout. The factory's menuViews list is not cleared here.
		menuContainer.removeAllViewsInLayout();

		if (menuFactory!=null && menuFactory.getMenuDatas() != null && !menuFactory.getMenuDatas().isEmpty()) {
			// With width 1000, four items and 2 px dividers, (1000 - 6) / 4 = 248. itemWidth is
			// raised to 248 if it was smaller, so a few tabs fill the strip; it is never lowered.
			int width = (getWidth() - (menuFactory.getMenuDatas().size() - 1) * spaceLineWidth)
					/ menuFactory.getMenuDatas().size();
			if (itemWidth < width) {
				itemWidth = width;
			}

			for (int i = 0; i < menuFactory.getMenuDatas().size(); i++) {
				// createMenuView also records the view in the factory at the matching index. The
				// updateMenuView calls below depend on that.
				View item = menuFactory.createMenuView(getContext(), i);
				item.setOnClickListener(this);

				if (i == selectedIndex) {
					menuFactory.updateMenuView(i, true, selectTextColor);
				} else {
					menuFactory.updateMenuView(i, false, normalTextColor);
				}
				
				// A divider goes before every tab except the first, so n tabs get n - 1 dividers.
				if (hasSpaceLine && i > 0) {
					View split = new View(getContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceLineWidth, spaceLineHeight);
					params.topMargin = spaceLineMargin;
					params.bottomMargin = spaceLineMargin;

					split.setBackgroundColor(normalLineColor);
					menuContainer.addView(split, params);
				}

				menuContainer.addView(item, new FrameLayout.LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// A page that is already selected is neither forwarded nor reapplied. This can happen when
		// selectMenu has already updated selectedIndex.
		if (selectedIndex != position) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
			updateSelection(position);
		}
	}

	@Override
	public void onClick(View v) {
		// The tapped view is matched by identity against the factory's views. A view not in the
		// list selects nothing.
		int i = 0;
		if (menuFactory != null) {
			for (i = 0; i < menuFactory.getMenuCount(); i++) {
				if (menuFactory.getMenuView(i) == v) {
					selectMenu(i);
					break;
				}
			}

		}
	}

	/**
	 * When tabs exist, both selectedIndex and newSelectIndex must be below getMenuCount. With no
	 * tabs, only the index is stored and used on the next rebuild.
	 */
	protected void updateSelection(int newSelectIndex) {
		//修改选中项和取消原来选中的字色
		if (menuFactory!=null && menuFactory.getMenuCount() > 0) {
			menuFactory.updateMenuView(selectedIndex, false, normalTextColor);
			menuFactory.updateMenuView(newSelectIndex, true, selectTextColor);
		}
		selectedIndex = newSelectIndex;
		// The scroll is left to the next onDraw, where the tab's layout position is known.
		scrollPending = true;
		invalidate();
	}

	public interface OnDataChangeListener {
		public void onDataChanged();
	}
	
	/**
	 * Holds the title that the default factory shows as tab text.
	 */
	public static class MenuData{
		protected String title;
		
		public MenuData(String title){
			this.title = title;
		}
		
		public String getTitle(){
			return title;
		}
		
		public void setTitle(String title){
			this.title = title;
		}
	}

	/**
	 * 菜单视图工厂
	 *
	 * @param <T> 绑定菜单数据
	 */
	public static class MenuFactory<T extends MenuData> {
		/**
		 * The data list and menuViews are matched by position, because refreshMenu builds the
		 * views in data order.
		 */
		protected List<T> menuDatas;
		/**
		 * Old views are dropped and the strip that owns the listener is told to rebuild.
		 */
		public final void setMenuDatas(List<T> menuDatas) {
			this.menuDatas = menuDatas;
			menuViews.clear();
			if (dataChangeListener != null) {
				dataChangeListener.onDataChanged();
			}
		}

		public final List<T> getMenuDatas() {
			return menuDatas;
		}

		protected OnDataChangeListener dataChangeListener;

		public final void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
			this.dataChangeListener = dataChangeListener;
		}

		/** 所有的菜单显示View */
		protected List<View> menuViews = new ArrayList<View>();

		/**
		 * 根据菜单索引位置，创建显示菜单
		 * @param context
		 * @param position
		 * @return
		 */
		public final View createMenuView(Context context, int position) {
			// getMenuDatas must be non-null and position within its range.
			T menuData = getMenuDatas().get(position);
			View item = createMenuView(context, menuData);
			
			menuViews.add(item);

			return item;
		}

		/**
		 * Counts views already built, not data items, so it is 0 until the first rebuild.
		 */
		public final int getMenuCount(){
			return menuViews.size();
		}
		
		public final View getMenuView(int position) {
			return menuViews.get(position);
		}

		/**
		 * Subclasses override this to build their own tab views. The default is a centred TextView
		 * with the item's title.
		 */
		public View createMenuView(Context context, T menuData) {
			TextView menu = new TextView(context);
			menu.setText(menuData.getTitle());
			menu.setGravity(Gravity.CENTER);

			return menu;
		}

		/**
		 * The default casts to TextView. A subclass that builds other view types in createMenuView
		 * must override this method too.
		 */
		public void updateMenuView(int position, boolean isSelect, int selectTextColor){
			TextView menu = (TextView) menuViews.get(position);
			menu.setTextColor(selectTextColor);
		}
	}
}
