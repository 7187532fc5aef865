/*
 * Shows the selected book as a two-tab pager with a title bar, an empty state and a loading state.
 * The host activity must implement BookDetailListener, which receives every button click. The host
 * passes the current book in through switchBook. That rebuilds the pager, whose adapter gives the
 * book to each tab fragment it creates or restores, and ends loading with a fade-in. The view tree
 * is built once and reused, and showLoading and hideLoading swap between the loading and main
 * layouts.
 */
package com.valrevio.zzm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserBookDetailDTO;
import com.valrevio.anim.AnimationListenerAdapter;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.ui.MaskTipsHelper;
import com.valrevio.kdtk.util.DensityUtils;
import com.valrevio.kdtk.util.DrawableUtils;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.widget.TabMenu4ViewPager;
import com.valrevio.zzm.R;

public class BookDetailFragment extends Fragment {

  /**
   * Titles and fragment classes are parallel arrays: the page count comes from the titles, and
   * each page's class is picked by the same index.
   */
  private String[] tabTitles = new String[] {"资源", "历史"};
  private Class<?>[] tabFragmentClasses = new Class<?>[] {ResourceTabFragment.class,
    HistoryTabFragment.class };
  private View rootView;
  private TextView titleView;
  private View booklistButton;
  private View profileButton;
  private View shareButton;
  private ViewPager viewPager;
  private BookPagerAdapter pagerAdapter;
  private View mainLayout;
  private View emptyLayout;
  private View loadingLayout;

  /**
   * Book shown by the tabs; null before the first switchBook and after switching to no book.
   */
  private UserBookDetailDTO book;
  private BookDetailListener listener;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Fails at attach time, so the later listener calls in clickListener never run against a host
    // of the wrong type.
    if (activity instanceof BookDetailListener) {
      listener = (BookDetailListener) activity;
    } else {
      throw new IllegalArgumentException(activity.getClass().getName()
        + " must implements " + BookDetailListener.class.getName());
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    // Inflated only once and kept across view re-creation, so views, listeners and the adapter are
    // set up a single time and later calls just return the cached view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_book_detail, null);

      titleView = (TextView) rootView.findViewById(R.id.tv_title);
      booklistButton = rootView.findViewById(R.id.btn_booklist);
      profileButton = rootView.findViewById(R.id.btn_profile);
      shareButton = rootView.findViewById(R.id.btn_share);
      titleView.setOnClickListener(clickListener);
      shareButton.setOnClickListener(clickListener);
      booklistButton.setOnClickListener(clickListener);
      profileButton.setOnClickListener(clickListener);

      viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
      pagerAdapter = new BookPagerAdapter(getChildFragmentManager());
      viewPager.setAdapter(pagerAdapter);

      // 4dp in pixels; the indicator length is 20 of these units, i.e. 80dp.
      int padding = DensityUtils.dp2px(getResources(), 4);
      TabMenu4ViewPager.MenuStyle style = new TabMenu4ViewPager.MenuStyle();
      TabMenu4ViewPager tabMenu4ViewPager =
          (TabMenu4ViewPager) rootView.findViewById(R.id.tabmenu);
      tabMenu4ViewPager.getUnderlinePageIndicator().setFades(false);
      tabMenu4ViewPager.getUnderlinePageIndicator().setLength(padding * 20);
      tabMenu4ViewPager.getUnderlinePageIndicator().setSelectedColor(0xff00a0e9);
      tabMenu4ViewPager.getUnderlinePageIndicator().setPadding(0, padding, 0, 0);
      tabMenu4ViewPager.setIndicatorHeight(DensityUtils.dp2px(getResources(),
        6));
      tabMenu4ViewPager.setViewPager(viewPager);
      style.textSize = 14;
      style.textColor = 0xff00a0e9;
      style.selectedTextColor = 0xff00a0e9;
      tabMenu4ViewPager.loadMenuItems(tabTitles, style);
      tabMenu4ViewPager.addBottomLine((int) DensityUtils.dp2px(getResources(),
        0.5f), 0xff00a0c9);

      loadingLayout = rootView.findViewById(R.id.loading);
      mainLayout = rootView.findViewById(R.id.ly_main);

      // switchBook, showLoading and hideLoading all use views set in this block, so they work only
      // after onCreateView has run.
      initEmptyView();
    }

    return rootView;
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Tapping the empty-state layout opens the bookshelf, the same as the booklist button.
      if (v == booklistButton || v == emptyLayout) {
        listener.onBookShelfClicked();
      } else if (v == profileButton) {
        listener.onUserViewClicked();
      } else if (v == shareButton) {
        listener.onShareViewClicked();
      } else if (v == titleView) {
        listener.onTitleViewClicked();
      }
    }
  };

  /**
   * A null book shows the empty state once; a repeat null while it is visible is ignored, and
   * loading is left as it is. A non-null book with the current book's id does not rebuild the
   * pager and only ends loading if it is showing. A different or first book replaces the field,
   * rebuilds every tab and fades the main layout in. For example, switching from book id 5 to id 5
   * again keeps the existing tabs.
   */
  public void switchBook(UserBookDetailDTO book) {
    if (book == null && !emptyLayout.isShown()) {
      emptyLayout.setVisibility(View.VISIBLE);
      shareButton.setVisibility(View.GONE);
      this.book = null;
      pagerAdapter.notifyDataSetChanged();
      hideLoading();
      return;
    } else if (book != null) {
      // Books are compared by their book id, not by reference, so a fresh DTO for the same book
      // counts as unchanged.
      if (this.book != null
        && this.book.getBookDTO().getId().equals(book.getBookDTO().getId())) {
        if (loadingLayout.isShown()) {
          hideLoading();
        }
      } else {
        this.book = book;
        pagerAdapter.notifyDataSetChanged();
        hideLoading();
      }
      emptyLayout.setVisibility(View.GONE);
      shareButton.setVisibility(View.VISIBLE);
    }
  }

  private void initEmptyView() {
    emptyLayout = rootView.findViewById(R.id.ly_empty);
    emptyLayout.setOnClickListener(clickListener);
  }

  /**
   * Creates tab fragments by reflection from tabFragmentClasses and keeps each tab's book in step
   * with the outer book field.
   */
  private class BookPagerAdapter extends FragmentStatePagerAdapter {

    public BookPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      // With two titles and two classes the modulo leaves position unchanged; it would only wrap
      // if there were more titles than classes.
      int index = position % tabFragmentClasses.length;
      try {
        // newInstance needs an accessible no-argument constructor; if it throws, the stack trace
        // is printed and null is returned.
        fragment = (Fragment) tabFragmentClasses[index].newInstance();
        if (fragment instanceof BookTabFragment) {
          ((BookTabFragment) fragment).switchBook(book);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
      // The state adapter also returns fragments it restores rather than creates, so the book is
      // pushed here as well to keep restored tabs current.
      BookTabFragment fragment =
          (BookTabFragment) super.instantiateItem(arg0, arg1);
      if (fragment instanceof BookTabFragment) {
        fragment.switchBook(book);
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which is how a book
     * switch reaches tabs that already exist.
     */
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  }

  public void showLoading() {
    loadingLayout.setVisibility(View.VISIBLE);
    mainLayout.setVisibility(View.GONE);
  }

  /**
   * Fades the main layout from alpha 0 to 1 over 800ms; the swap from loading to main happens at
   * the start of the animation, so the layout is visible while it fades in.
   */
  public void hideLoading() {
    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(800);
    alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
      @Override
      public void onAnimationStart(Animation animation) {
        loadingLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);

        SharedPreferenceStoreManager sMgr =
            (SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class);
        // The HOME_BOOK_ADD tip is anchored to the title view and shown only while the preference
        // store reports it still needs showing.
        if (sMgr.needShowTips("HOME_BOOK_ADD")) {
          int padding = DensityUtils.dp2px(getResources(), 10);
          TextView tipsTextView = new TextView(getActivity());
          tipsTextView.setText("您可以在这里切换/添加书籍！");
          tipsTextView.setPadding(padding, padding, padding, padding);
          tipsTextView.setTextColor(0xff474747);
          tipsTextView.setBackgroundResource(R.drawable.shape_roundrect_white);
          MaskTipsHelper tipsHelper = new MaskTipsHelper(getActivity());
          tipsHelper.setMaskStyle(MaskTipsHelper.MaskStyle.STYLE_CIRCLE_INSCRIBED);
          tipsHelper.setTipsViewMargin(padding, padding);
          tipsHelper.setMaskStyle(MaskTipsHelper.MaskStyle.STYLE_RECT);
          tipsHelper.show(titleView, tipsTextView);
        }
      }
    });
    mainLayout.startAnimation(alphaAnimation);
  }

  public ViewGroup getContentView() {
    return (ViewGroup) rootView;
  }

  /**
   * Only swaps the title's drawable between ic_btn_select_up and ic_btn_select; it does not open
   * or close any shelf itself.
   */
  public void toggleBookShelf(boolean show) {
    if (show) {
      DrawableUtils.setDrawables(titleView, R.drawable.ic_btn_select_up, 3);
    } else {
      DrawableUtils.setDrawables(titleView, R.drawable.ic_btn_select, 3);
    }
  }

  /**
   * Enforced on the host by onAttach; the empty layout and the booklist button both map to
   * onBookShelfClicked.
   */
  public interface BookDetailListener {
    public void onTitleViewClicked();

    public void onBookShelfClicked();

    public void onUserViewClicked();

    public void onShareViewClicked();
  }
}
