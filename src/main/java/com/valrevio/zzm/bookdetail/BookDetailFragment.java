/*
 * Runs a book page in a fixed order: initView reads the arguments and finds the views, bindActions
 * wires the clicks, the cover colour callback and the scroll listener, and initData registers for
 * events and calls loadDetail. A successful load goes through render, which stores the book, fills
 * every view and then calls checkPermission. From then on bookDTO is the state shared by the click
 * handlers, share and adjustByScroll. Scrolling and the cover colour both feed adjustByScroll. A
 * matching OrderEvent runs the permission check again.
 */
package com.valrevio.zzm.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.util.EventRegistry;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.palette.PaletteHelper;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.BookRecommendActivity;
import com.valrevio.zzm.bookdetail.view.BookDetailFunctionView;
import com.valrevio.zzm.bookdetail.view.BookDetailHeaderCoverView;
import com.valrevio.zzm.bookdetail.view.BookDetailIntroductionView;
import com.valrevio.zzm.bookdetail.view.BookDetailTitleBar;
import com.valrevio.zzm.bookdetail.view.FunctionItem;
import com.valrevio.zzm.home.bookshelf.book.view.BookServiceListItem;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookHomeDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's detail page (arguments: "bookId", "fromShelf", "srcChannel"): the cover on its own
 * colour with the shop and share buttons, the name, author and publisher, what the book offers
 * (its resources, its click-read package) and its introduction. The title bar fades in as the page
 * scrolls. The book comes from bookservice/bookhomedetail; whether the user has a paid book's
 * resources is asked separately (BookApi.checkPermissions).
 */
public class BookDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Started by class name through setClassName; the string must match that activity's full class
     * name.
     */
    static final String BOOK_CATALOG = "com.valrevio.zzm.home.bookshelf.catalog.BookCatalogActivity";

    /**
     * Told the colour taken from the cover, for the host's status and navigation bars.
     */
    public interface PaletteListener {
        void onPaletteSwatchColorLoaded(int darkMutedSwathColor);
    }

    private long bookId;
    private String srcChannel;

    private BookDetailTitleBar titleBar;
    private ScrollView scrollView;
    private BookDetailHeaderCoverView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView publisherView;
    private BookDetailFunctionView functionView;
    private BookDetailIntroductionView introductionView;
    private LoadingDataTipsView loadingView;

    private BookHomeDetailDTO bookDetail;
    private BookDTO bookDTO;
    /**
     * The cover's colour; the title bar fades from white to it. White until the cover is read.
     */
    private int swatchColor = Color.WHITE;
    private PaletteListener delegate;

    public void setDelegate(PaletteListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The book shown; null until its detail has come.
     */
    public BookDTO getBookDTO() {
        return bookDTO;
    }

    public long getBookId() {
        return bookId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_detail_new;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing "bookId" leaves 0, which is then sent as is to every request.
            bookId = args.getLong("bookId", 0L);
            srcChannel = args.getString("srcChannel");
        }
        titleBar = (BookDetailTitleBar) rootView.findViewById(R.id.view_title_bar);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_content);
        coverView = (BookDetailHeaderCoverView) rootView.findViewById(R.id.view_header_cover);
        nameView = (TextView) rootView.findViewById(R.id.tv_book_name);
        authorView = (TextView) rootView.findViewById(R.id.tv_author);
        publisherView = (TextView) rootView.findViewById(R.id.tv_publisher);
        functionView = (BookDetailFunctionView) rootView.findViewById(R.id.view_function);
        introductionView = (BookDetailIntroductionView) rootView.findViewById(R.id.view_introduction);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
    }

    @Override
    protected void bindActions() {
        titleBar.findViewById(R.id.ib_back).setOnClickListener(this);
        titleBar.findViewById(R.id.ib_more).setOnClickListener(this);
        // The cover view hands the listener on to its shop and share buttons.
        coverView.setOnClickListener(this);
        // The swatch helper takes the book id read from the arguments, so bindActions must run
        // after initView.
        coverView.setDelegate(new SwatchHelper(bookId));
        coverView.setPaletteCallBack(new PaletteHelper.PaletteCallback() {
            @Override
            public void onPaletteSwatchColorLoaded(int color) {
                // The colour is stored before the recompute so that the title bar uses it at the
                // current scroll. Then it is passed to the host, if one is set.
                swatchColor = color;
                adjustByScroll();
                if (delegate != null) {
                    delegate.onPaletteSwatchColorLoaded(color);
                }
            }
        });
        // Set before render: the function view applies the listener to its service item there.
        functionView.setOnClickListener(this);
        functionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FunctionItem item = (FunctionItem) parent.getItemAtPosition(position);
                if (item.isBookResource()) {
                    openCatalog();
                } else {
                    openClickRead();
                }
            }
        });
        // Every scroll of the content recomputes the title and share fades.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                adjustByScroll();
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a network error retries on tap; taps during loading or on other errors do
                // nothing.
                if (loadingView.isNetworkError()) {
                    loadDetail();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Pairs with the unregister in onDestroyView, which ends event delivery along with the
        // view.
        EventRegistry.register(this);
        loadDetail();
    }

    @Override
    public void onDestroyView() {
        EventRegistry.unregister(this);
        super.onDestroyView();
    }

    /**
     * A paid book bought on the order screen: its resources are open now.
     */
    public void onEvent(final OrderEvent event) {
        // Example with bookId 42: an event with state 1, the buy-book type and bizId 42 or null
        // rechecks; bizId 7, another state or another type returns here.
        if (event.getState() != 1 || !UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK.equals(event.getBizType())
                || (event.getBizId() != null && event.getBizId() != bookId)) {
            return;
        }
        // A detached fragment has nothing to update.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The check, and the view changes its answer makes, are started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        });
    }

    private void loadDetail() {
        // The retry tap also comes here, so the loader replaces the error view.
        loadingView.showLoading();
        ServiceLocator.getInstance().getBookService().bookhomedetail(bookId, new INetDataHandler<BookHomeDetailDTO>() {
            @Override
            public void bizSuccess(BookHomeDetailDTO result) {
                // An answer arriving after the fragment left or its view was destroyed is dropped.
                if (!isAdded() || rootView == null) {
                    return;
                }
                // A null answer, or one without a book, shows the error page with a fixed
                // string-resource tip.
                if (result == null || result.getBookDTO() == null) {
                    renderError(getString(R.string.search_tip_look_forward));
                    return;
                }
                render(result);
            }

            @Override
            public boolean bizFail(RPCResult<BookHomeDetailDTO> result, NetResponse<BookHomeDetailDTO> response) {
                if (!isAdded() || rootView == null) {
                    return false;
                }
                // A page already shown stays; only a page still loading shows the error.
                if (bookDTO == null) {
                    renderError(result != null ? result.getMsg() : null);
                }
                return false;
            }
        });
    }

    private void renderError(String message) {
        titleBar.renderNormalOrError(true);
        loadingView.showError();
        if (!TextUtils.isEmpty(message)) {
            CustomToast.showToast(message);
        }
    }

    private void render(BookHomeDetailDTO detail) {
        // Both fields are set first because adjustByScroll and checkPermission read bookDTO.
        bookDetail = detail;
        bookDTO = detail.getBookDTO();
        loadingView.hide();
        titleBar.renderNormalOrError(false);

        String name = bookDTO.getName();
        UiUtils.setText(nameView, name);
        UiUtils.setText(authorView, bookDTO.getAuthor());
        UiUtils.setText(publisherView, bookDTO.getPublisher());
        // The author and publisher lines collapse when null or empty.
        authorView.setVisibility(TextUtils.isEmpty(bookDTO.getAuthor()) ? View.GONE : View.VISIBLE);
        publisherView.setVisibility(TextUtils.isEmpty(bookDTO.getPublisher()) ? View.GONE : View.VISIBLE);
        titleBar.calMaxHeightColorBg(name, nameView);
        titleBar.showOrHideRedPoint(bookDTO.getId());

        // The second argument tells whether the book has a shop address, the same test openShop
        // makes.
        coverView.render(bookDTO.getThumbnails(), !TextUtils.isEmpty(bookDTO.getBuyUrl()));
        functionView.render(detail);
        introductionView.render(bookDTO.getDescription());
        // Applies the current scroll and colour now that the title has a name.
        adjustByScroll();

        // Called last, since it returns at once unless bookDTO is set and paid.
        checkPermission();
    }

    /**
     * Asks whether the user has a paid book's resources and marks the resources cell.
     */
    private void checkPermission() {
        if (bookDTO == null || !isPaid(bookDTO)) {
            return;
        }
        // The book is captured so that an answer for an older load is dropped: after a reload,
        // bookDTO is a different object and book != bookDTO.
        final BookDTO book = bookDTO;
        BookApi.getInstance().checkPermissions(bookId, new BizCallback<Boolean>() {
            @Override
            public void onBizSuccess(Boolean permitted) {
                if (!isAdded() || book != bookDTO) {
                    return;
                }
                // A null answer counts as not bought.
                boolean bought = Boolean.TRUE.equals(permitted);
                // The result is stored on the book as its user auth value as well as shown in the
                // resources cell.
                book.setUserAuthVal(bought ? BookDTO.BOOK_AUTH_USERAUTHVAL_BUYED : BookDTO.BOOK_AUTH_USERAUTHVAL_UNBUY);
                functionView.renderState(bought, book.getId());
            }

            // A failed check changes nothing, so the cell keeps what it showed.
            @Override
            public void onBizFailed(String errorMessage) {
            }

            @Override
            public void onBizLoading() {
            }
        });
    }

    private static boolean isPaid(BookDTO book) {
        // Either auth code makes a book paid; any other auth type, null included, skips the check.
        return BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(book.getAuthType())
                || BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(book.getAuthType());
    }

    private void adjustByScroll() {
        // Guards calls made before initView has found the views.
        if (scrollView == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        coverView.adjustShareAlpha(scrollY);
        // Without a book, the title bar gets a null name.
        titleBar.adjustTitleBgAlpha(scrollY, bookDTO != null ? bookDTO.getName() : null, swatchColor);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            getActivity().finish();
        } else if (id == R.id.ib_more) {
            // The red point is cleared before the options open.
            titleBar.dismissRedPoint();
            showMoreOptions();
        } else if (id == R.id.tv_shop) {
            openShop();
        } else if (id == R.id.tv_share) {
            share();
        } else if (v instanceof BookServiceListItem) {
            if (((BookServiceListItem) v).isBookResource()) {
                openCatalog();
            } else {
                openClickRead();
            }
        }
    }

    /**
     * The book's resources, chapter by chapter.
     */
    private void openCatalog() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), BOOK_CATALOG);
        intent.putExtra("bookId", bookId);
        intent.putExtra("srcChannel", srcChannel);
        startActivity(intent);
    }

    private void openClickRead() {
        BookNavigator.toClickReadActivity(getActivity(), bookId, null, srcChannel);
    }

    /**
     * The paper book's shop page.
     */
    private void openShop() {
        // No book or no shop address means nothing happens; this also covers a tap before the load
        // ends.
        if (bookDTO == null || TextUtils.isEmpty(bookDTO.getBuyUrl())) {
            return;
        }
        // If no app can show the address, startActivity throws and a toast appears instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bookDTO.getBuyUrl())));
        } catch (Exception e) {
            CustomToast.showToast("购买页面打开失败");
        }
    }

    /**
     * Shares the book's page (host + "/book.htm?id=..&sign=..") with its name and introduction.
     */
    private void share() {
        if (bookDTO == null) {
            return;
        }
        AppConfig config = BeanManager.getBean(AppConfig.class);
        String host = config == null ? null : config.getHost();
        // One trailing slash is removed so that appending "/book.htm" gives a single slash.
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String title = "推荐好书:" + bookDTO.getName();
        StringBuilder text = new StringBuilder(title);
        if (!TextUtils.isEmpty(bookDTO.getDescription())) {
            text.append('\n').append(bookDTO.getDescription());
        }
        // Without a configured host, the text goes out without the page address.
        if (host != null) {
            // A null sign is sent as an empty value.
            text.append('\n').append(host).append("/book.htm?id=").append(bookDTO.getId())
                    .append("&sign=").append(bookDTO.getIdSign() == null ? "" : bookDTO.getIdSign());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            // Opens a chooser titled with the share title; if it cannot start, a toast shows.
            startActivity(Intent.createChooser(send, title));
        } catch (Exception e) {
            CustomToast.showToast("分享失败");
        }
    }

    /**
     * More about the book: the books recommended with it, and a search in its resources when it has
     * some.
     */
    private void showMoreOptions() {
        final List<String> options = new ArrayList<String>();
        final String recommend = getString(R.string.title_book_recommend);
        final String searchResource = getString(R.string.search_resource);
        options.add(recommend);
        // The search option exists only for a book with resources, so positions vary; the listener
        // therefore matches the chosen text, not its index.
        if (bookDTO != null && bookDTO.isResource()) {
            options.add(searchResource);
        }
        OptionDialog dialog = new OptionDialog(getActivity());
        dialog.setOptions(options);
        dialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int position) {
                // position indexes this same list, the one given to setOptions.
                String option = options.get(position);
                if (recommend.equals(option)) {
                    BookRecommendActivity.startActivity(getActivity(), bookId);
                } else if (searchResource.equals(option)) {
                    BookNavigator.toSearchBookResourceActivity(getActivity(), bookId);
                }
            }
        });
        dialog.show();
    }

    /**
     * The detail shown, null while loading.
     */
    public BookHomeDetailDTO getBookDetail() {
        return bookDetail;
    }
}
