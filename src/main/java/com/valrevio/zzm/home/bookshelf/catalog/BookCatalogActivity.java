/*
 * Shows a book's chapter catalog, with a header for the book and study progress and a bottom bar
 * that offers buying, card binding or resuming the last resource. initDatas loads the book detail
 * asynchronously and, on the UI thread, renders it, reopens the saved or requested chapter and
 * then checks permissions. PermissionCallback turns the permission result into payState through
 * applyAuthState and then loads study progress. payState is shared by the click handlers, the
 * adapter, the search bar and the bottom bar, and purchase or card events can change it later. The
 * last opened group and child are saved per user and book in a local ORMLite table, so the catalog
 * reopens at the same place next time.
 */
package com.valrevio.zzm.home.bookshelf.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookStudyProgressDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.UrlHelper;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.service.ResourceRepository;
import com.valrevio.service.ServiceLocator;
import com.valrevio.book.BookConverter;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.activity.list.StudyCardActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.ResourceListLastProgress;
import com.valrevio.kdtk.ui.CustomDialog;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.qr.QrCodeUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.kdtk.util.EventRegistry;

import java.sql.SQLException;

import org.apache.commons.collections.CollectionUtils;

public class BookCatalogActivity extends BaseActivity2 implements View.OnClickListener, ExpandableListView.OnChildClickListener{
    /**
     * Pay states: FREE and the two purchased states let everything open; NEED_PRICE and
     * NEED_BIND_CARD block non-free groups (see isPaywalled).
     */
    public static final int PAY_STATE_FREE = 0;
    // 已购买
    public static final int PAY_STATE_PURCHASED = 1;
    // 未购买
    public static final int PAY_STATE_NEED_PRICE = 2;
    // 扫卡后用户变成已购买
    public static final int PAY_STATE_AUTH_PURCHASED = 3;
    // 扫卡后未绑定学习卡
    public static final int PAY_STATE_NEED_BIND_CARD = 4;

    /**
     * Taken from OpenHelperManager in initDatas and released in onDestroy; the two calls must stay
     * paired.
     */
    private DefaultOrmliteDbHelper dbHelper;

    private BookCatalogView catalogView;
    private BookCatalogHeadView headView;
    private BookCatalogBottomView bottomView;
    private View searchLayout;
    private TextView optionText;

    private long bookId;
    /**
     * Chapter to open on entry; 0 when the intent has no extra, and it then takes priority over
     * the saved position only if BookConverter finds it.
     */
    private long chapterId;
    /**
     * Stays null if the helper throws, and the progress read and write methods then do nothing.
     */
    private Dao<ResourceListLastProgress, Long> progressDao;
    private CatalogAdapter catalogAdapter;
    /**
     * Resource shown in the bottom "continue" bar and reopened by view_last_study; it is null
     * until showLastStudy gets a non-null resource.
     */
    private ResourceDTO lastStudyResource;
    private int studyCardRequestCode = 1001;
    private int payState = PAY_STATE_FREE;
    
    /**
     * Position of the catalog item opened last, set in handleCatalogClick; -1 means nothing opened
     * yet, so no progress is stored.
     */
    private int lastGroupPosition = -1;
    private int lastChildPosition = -1;
    
    /**
     * Set only when the detail request succeeds; onBizFailed uses null here to show the error only
     * before any data arrived.
     */
    private UserBookDetailDTO userBookDetail;

    /**
     * Gives the adapter a view of the current pay state: shouldPlay returns isPaywalled(), which
     * is true only for NEED_PRICE and NEED_BIND_CARD.
     */
    private CatalogAdapter.CatalogDelegate catalogDelegate = new CatalogAdapter.CatalogDelegate() {
        @Override
        public boolean shouldPlay() {
            return isPaywalled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getLongExtra("bookId", 0);
        chapterId = getIntent().getLongExtra("chapterId", 0);
        // Records this book's detail URL as the user's last screen; onDestroy clears it to an
        // empty string.
        AppSettings.getInstance().setLastStayActivity(UrlHelper.generateBookResourceDetailUrl(bookId),
                UserManager.getInstance().getUserId());
        setContentView(R.layout.activity_book_catalog);
        // Subscribes the onEvent methods below; it is matched by unregister in onDestroy.
        EventRegistry.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance().setLastStayActivity("", UserManager.getInstance().getUserId());
        EventRegistry.unregister(this);
        OpenHelperManager.releaseHelper();
        dbHelper = null;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the card-binding screen count, and only with data; a missing bizId
        // reads as -1 and never matches a real book.
        if (requestCode == studyCardRequestCode && resultCode == RESULT_OK && data != null) {
            if (bookId != data.getLongExtra("bizId", -1)) {
                return;
            }
            // The card was bound for this book, so unlock at once and recheck permissions with no
            // callback.
            setPayState(PAY_STATE_AUTH_PURCHASED);
            BookApi.getInstance().checkPermissions(bookId, null);
            
        }
    }
    // ///////////////////// event subscribe
    public void onEvent(OrderEvent event) {
        // Only book-purchase orders matter here; state 1 is treated as a completed payment, and
        // other states leave payState unchanged.
        if (UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK.equals(event.getBizType())) {
            if (event.getState() == 1) {
                setPayState(PAY_STATE_PURCHASED);
                BookApi.getInstance().checkPermissions(bookId, null);
                refreshBatchDownloadVisibility();
            }
        }
    }

    /**
     * Fired when a resource is viewed; it refreshes the continue bar and saves the last clicked
     * catalog position.
     */
    public void onEvent(ResourceEvent event) {
        // A tag of false means the user closed the bar with ib_close, so it stays hidden for the
        // rest of this screen.
        boolean isClosed = Boolean.FALSE.equals(bottomView.getTag());
        if (!isPaywalled() && !isClosed) {
            showLastStudy(event.resource);
        }
        if (lastGroupPosition != -1 && lastChildPosition != -1) {
            storeLastProgress(UserManager.getInstance().getUserId(), bookId, lastGroupPosition,
                    lastChildPosition);
        }
    }

    @Override
    protected void initViews() {
        catalogView = (BookCatalogView) findViewById(R.id.view_book_catalog);
        headView = (BookCatalogHeadView) findViewById(R.id.view_book_catalog_head);
        bottomView = (BookCatalogBottomView) findViewById(R.id.view_book_catalog_bottom);
        catalogAdapter = new CatalogAdapter(this);
        catalogAdapter.setDelegate(catalogDelegate);
        catalogView.setCatalogAdapter(catalogAdapter);
        // header
        setHeaderTitle(R.string.label_book_resource);

        catalogView.setOnMyClickListener(this);
        bottomView.setOnMyClickListener(this);
        optionText = (TextView) findViewById(R.id.option);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_batchdownload_blue);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        optionText.setCompoundDrawables(null, null, rightDrawable, null);
        optionText.setText("");
        optionText.setOnClickListener(this);
        searchLayout = findViewById(R.id.layout_search_resource);
        searchLayout.setOnClickListener(this);

        // Shows the search bar on a downward drag that starts at the list's top and hides it on
        // any upward drag; each gesture is judged once until UP or CANCEL resets checkDirection.
        catalogView.getListView().setOnTouchListener(new View.OnTouchListener() {
            private int startX = 0;
            private int startY = 0;
            private boolean checkDirection = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FloatingGroupExpandableListView recycler = (FloatingGroupExpandableListView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startX = 0;
                        startY = 0;
                        checkDirection = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (checkDirection) {
                            // A zero start means no DOWN was recorded (the values were reset), so
                            // the first MOVE becomes the start point.
                            if (startX == 0) {
                                startX = (int) event.getX();
                            }
                            if (startY == 0) {
                                startY = (int) event.getY();
                            }
                            int endX = (int) event.getX();
                            int endY = (int) event.getY();
                            int displacementX = endX - startX;
                            int displacementY = endY - startY;

                            // 如果y轴偏移量大于x轴，则认为是手指在上下滑动
                            if (Math.abs(displacementY) > Math.abs(displacementX)) {
                                // Example: a drag of 10 px right and 30 px down at the top shows
                                // the bar (unless paywalled); 30 px right and 10 px down is
                                // horizontal and is ignored.
                                if (displacementY > 0 && !recycler.canScrollVertically(-1)) {
                                    // 向下滑动，并且当前已滑动到顶部
                                    searchLayout.setVisibility(isPaywalled() ? View.GONE : View.VISIBLE);
                                    checkDirection = false;
                                } else if (displacementY < 0) {
                                    searchLayout.setVisibility(View.GONE);
                                    checkDirection = false;
                                }
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the list, so normal scrolling and clicks
                // still work.
                return false;
            }
        });
    }

    @Override
    protected void initDatas() {
       catalogView.getLoadingDataTipsView().showLoading();
        // 书籍详情
        ResourceRepository.getInstance().getBookDetailById(bookId, false,
                new BizCallback<UserBookDetailDTO>() {

                    @Override
                    public void onBizSuccess(final UserBookDetailDTO result) {
                        BookCatalogActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have been destroyed while the request ran.
                                if (!alive) {
                                    return;
                                }
                                userBookDetail = result;
                                // If progressDao is not set yet or no row exists this gives null,
                                // and both positions fall back to 0.
                                ResourceListLastProgress lastProgress = queryLastProgress(UserManager
                                        .getInstance().getUserId(), bookId);
                                int childPosition = lastProgress != null ? lastProgress.getChildPosition()
                                                : 0;
                                int groupPosition = lastProgress != null ? lastProgress.getGroupPosition()
                                                : 0;
                                headView.render(result.getBookDTO());
                                catalogView.render(result.getChapters(), result.getBookDTO());
                                int groupPositionByChapterId = BookConverter
                                        .getGroupPositionByChapterIdForCatalog(chapterId,
                                                result.getChapters());
                                // A chapter found from the intent overrides the saved group, but
                                // the saved child position is still used.
                                if (groupPositionByChapterId != -1) {
                                    groupPosition = groupPositionByChapterId;
                                }
                                if (CollectionUtils.isNotEmpty(result.getChapters())) {
                                    // Guarded because expandGroup needs at least one group;
                                    // Math.max keeps negative stored values at 0.
                                    catalogView.expandGroup(Math.max(groupPosition, 0), Math.max(childPosition, 0));
                                }
                                // Pay state and study progress load only after this permission
                                // check; without a BookDTO the bottom bar stays hidden and
                                // payState stays FREE.
                                if (result.getBookDTO() != null) {
                                    BookApi.getInstance().checkPermissions(bookId,
                                            new PermissionCallback(result.getBookDTO()));
                                }
                            }
                        });
                    };

                    @Override
                    public void onBizLoading() {
                        
                    }
                    

                    @Override
                    public void onBizFailed(String errorMsg) {
                        // Shows the error only while nothing is rendered, so a failure after
                        // earlier data arrived keeps the existing catalog on screen.
                        if (alive && userBookDetail == null) {
                            CustomToast.showToast(errorMsg);
                            catalogView.getLoadingDataTipsView().renderEmpty(errorMsg, R.drawable.icon_empty_data, UiUtils.getColor(R.color.color_99));
                        }
                    }
                });
        // Runs right after the request is started, so a success callback that runs before this
        // line sees a null progressDao.
        dbHelper = OpenHelperManager.getHelper(this, DefaultOrmliteDbHelper.class);
        try {
            progressDao = dbHelper.getResourceListLastProgressDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        CrCodeDTO section = catalogAdapter.getChild(groupPosition, childPosition);
        // Returning false leaves default handling to the list after the click is routed.
        handleCatalogClick(section, groupPosition, childPosition, catalogAdapter
                .isGroupFree(groupPosition));
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_search_resource:
            	BookNavigator.toSearchBookResourceActivity(this, bookId);
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKRESDETAIL_SEARCH,
                        bookId, "");
                break;
            case R.id.ib_close:
                bottomView.setTag(false);
                bottomView.setVisibility(View.GONE);
                if (lastStudyResource != null) {
                    EventTracker.getInstance().addEvent(
                            EventDetailDTO.ACTION_CLICK_BOOKRESDETAIL_LASTVIEWRES_CLOSE,
                            lastStudyResource.getId(), lastStudyResource.getTitle());
                }
                break;
            case R.id.view_last_study:
                if (lastStudyResource != null) {
                    QrCodeUtils.startTargetActivityByViewResource(this, lastStudyResource.getBookId(),
                            lastStudyResource.getPcrId(), lastStudyResource.getId(),false,0);
                    EventTracker.getInstance().addEvent(
                            EventDetailDTO.ACTION_CLICK_BOOKRESDETAIL_LASTVIEWRES,
                            lastStudyResource.getId(), lastStudyResource.getTitle());
                }
                break;
            // The bottom bar's action depends on payState; in any other state a tap does nothing.
            case R.id.view_buy:
                switch (payState) {
                    case PAY_STATE_NEED_PRICE:
                        FeedbackNavigator.toOrderDetailActivity(this, bookId,
                                	UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK, getIntent().getStringExtra("srcChannel"));
                        EventTracker.getInstance().addEvent(
                                EventDetailDTO.ACTION_CLICK_BOOKDETAIL_BUYBOOKRES, bookId, null);
                        break;
                    case PAY_STATE_NEED_BIND_CARD:
                        BookNavigator.toStudyCardActivity(this, studyCardRequestCode);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.option:
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_BOOKRES_DIR_BATCH_CACHE,
                        bookId, getBookName());
                // The option button opens batch download for the whole book;
                // refreshBatchDownloadVisibility decides whether it is shown.
                FeedbackNavigator.toBatchDownloadActivity(this, bookId, 0L, null, -1L);
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in order: visitors log in first, then non-free groups in the two blocked states
     * get the buy or bind dialog; only an allowed click opens the section.
     */
    private void handleCatalogClick(CrCodeDTO section, int groupPosition, int childPosition,boolean free) {
        if (UserManager.getInstance().isVisitor()) {
            showLoginDialog();
            return;
        }
        // 需购买且未购买，跳转购买页面
        if (!free && payState == PAY_STATE_NEED_PRICE) {
            showBuyDialog();
            return;
        }

        // 需绑定而未绑定学习卡提示绑定学习卡
        if (!free && payState == PAY_STATE_NEED_BIND_CARD) {
            showStudyCardDialog();
            return;
        }

        QrCodeUtils.startResultActivityByQRCode(this, null, BookConverter.makeCrCodeResult(section), true, false);
        // Remembered so that the following ResourceEvent can persist this position.
        lastGroupPosition = groupPosition;
        lastChildPosition = childPosition;
    }

    private void loadStudyProgress() {
        ServiceLocator.getInstance().getUserBooksService()
                .bookLearnProgress(bookId, new INetDataHandler<BookStudyProgressDTO>() {
                    @Override
                    public void bizSuccess(BookStudyProgressDTO result) {
                        // A null result or a destroyed activity skips the header update.
                        if (result == null || !alive) {
                            return;
                        }
                        headView.renderStudyProgress(result);
                        // The continue bar is skipped when the content is paywalled or the action
                        // text is the start label, which suggests nothing has been studied yet.
                        if (!isPaywalled() && !"开始".equals(result.getLastViewActionText())) {
                            showLastStudy(result.getLastViewRes());
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<BookStudyProgressDTO> rpcResult,
                            NetResponse<BookStudyProgressDTO> response) {
                        return    false;
                    }
                });
    }

    private void showLastStudy(ResourceDTO resourceDTO) {
        if (resourceDTO != null) {
            // A locally cached last resource for the same book takes priority over the one passed
            // in.
            ResourceDTO lastResource = BookConverter.getCachedLastResource(resourceDTO.getBookId());
            if (lastResource != null) {
                lastStudyResource = lastResource;
            } else {
                lastStudyResource = resourceDTO;
            }
            bottomView.renderLastStudy(lastStudyResource.getTitle());
        }

    }

    private void showStudyCardDialog() {
        if (UserManager.getInstance().isVisitor()) {
            showLoginDialog();
            return;
        }
        new CustomDialog.DialogBuilder(this).setTitle("提示").setMessage("该内容需绑定学习卡才能查看，是否前去绑定？")
                .setButton(DialogInterface.BUTTON_NEGATIVE, "取消", null)
                .setButton(DialogInterface.BUTTON_POSITIVE, "去绑定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getBaseContext(),
                                StudyCardActivity.class);
                        // The result comes back in onActivityResult with the same request code.
                        startActivityForResult(intent, studyCardRequestCode);// 绑定学习卡
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void showBuyDialog() {
        if (UserManager.getInstance().isVisitor()) {
            showLoginDialog();
            return;
        }
        // Only the purchase button's listener is set here; it dismisses the dialog and opens the
        // order page.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, true);
        confirmDialog.render(getString(R.string.tip_view_resource_after_pay));
        confirmDialog.setLeftAndRightText(getString(R.string.cancel), getString(R.string.purchase));
        confirmDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                FeedbackNavigator.toOrderDetailActivity(BookCatalogActivity.this, bookId,
                        UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK);
            }
        });
        confirmDialog.show();
    }

    /**
     * Used when an event or result unlocks the book, so the buy or bind bar is hidden and the
     * adapter updated.
     */
    private void setPayState(int payState) {
        this.payState = payState;
        bottomView.setVisibility(View.GONE);
        catalogAdapter.setPayState(this.payState);
    }


    /**
     * Maps auth type and user auth value to payState: a purchase type gives PURCHASED or
     * NEED_PRICE (with the price bar), a card type gives AUTH_PURCHASED or NEED_BIND_CARD (with
     * the bind bar), and any other type gives FREE.
     */
    private void applyAuthState(BookDTO book) {
        if (BookDTO.BOOK_AUTH_CODE_NEED_PRICE.equals(book.getAuthType())) {
            // 需要购买才能学习的书籍
            if (BookDTO.BOOK_AUTH_USERAUTHVAL_BUYED.equals(book.getUserAuthVal())) {
                // 购买学习
                payState = PAY_STATE_PURCHASED;
                bottomView.setVisibility(View.GONE);
            } else {
                payState = PAY_STATE_NEED_PRICE;
                bottomView.renderBuy(book.getBookPrice());
            }

        } else if (BookDTO.BOOK_AUTH_CODE_NEED_BOOK_AUTH.equals(book.getAuthType())) {
            // 需要绑定学习卡才能学习的书籍
            if (BookDTO.BOOK_AUTH_USERAUTHVAL_BUYED.equals(book.getUserAuthVal())) {
                payState = PAY_STATE_AUTH_PURCHASED;
                bottomView.setVisibility(View.GONE);
            } else {
                payState = PAY_STATE_NEED_BIND_CARD;
                bottomView.renderBindCard();
            }
        } else {
            payState = PAY_STATE_FREE;
            bottomView.setVisibility(View.GONE);
        }
        catalogAdapter.setPayState(payState);
    }

    /**
     * Mutates the given BookDTO, which is the same object held in userBookDetail, so later reads
     * see the updated auth value.
     */
    class PermissionCallback implements BizCallback<Boolean> {
        BookDTO book;

        PermissionCallback(BookDTO book) {
            this.book = book;
        }

        @Override
        public void onBizLoading() {

        }

        /**
         * On failure nothing is applied, so payState stays FREE and study progress is never
         * loaded.
         */
        @Override
        public void onBizFailed(String errorMsg) {

        }

        @Override
        public void onBizSuccess(Boolean isPermitted) {
            if (!alive) {
                return;
            }
            // Anything but TRUE, including null, is treated as not purchased.
            if (Boolean.TRUE.equals(isPermitted)) {
                book.setUserAuthVal(BookDTO.BOOK_AUTH_USERAUTHVAL_BUYED);
                refreshBatchDownloadVisibility();
            } else {
                book.setUserAuthVal(BookDTO.BOOK_AUTH_USERAUTHVAL_UNBUY);
            }
            applyAuthState(book);
            loadStudyProgress();

        }

    };

    /**
     * Keeps one row per user and book: it updates the existing row or creates one, and skips
     * bookId 0 or below.
     */
    public void storeLastProgress(long userId, long bookId, int groupPosition, int childPosition) {
        if (progressDao != null && bookId > 0) {
            try {
                ResourceListLastProgress lastProgress = progressDao
                        .queryBuilder()
                        .where()
                        .eq("user_id", userId)
                        .and()
                        .eq("book_id", bookId)
                        .queryForFirst();
                if (lastProgress == null) {
                    lastProgress = new ResourceListLastProgress();
                }
                lastProgress.setUserId(userId);
                lastProgress.setBookId(bookId);
                lastProgress.setGroupPosition(groupPosition);
                lastProgress.setChildPosition(childPosition);
                // createOrUpdate decides by the row's id, so a row found above is updated in place
                // rather than duplicated.
                progressDao.createOrUpdate(lastProgress);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the first matching row, or null when there is no DAO, no row or a SQL error.
     */
    private ResourceListLastProgress queryLastProgress(long userId, long bookId) {
        if (progressDao != null) {
            try {
                QueryBuilder<ResourceListLastProgress, Long> queryBuilder = progressDao
                        .queryBuilder();
                return queryBuilder.where()
                        .eq("user_id", userId)
                        .and()
                        .eq("book_id", bookId).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getBookName() {
        if (userBookDetail == null || userBookDetail.getBookDTO() == null) {
            return null;
        }
        return userBookDetail.getBookDTO().getName();
    }

    private void refreshBatchDownloadVisibility() {
        // The batch-download option shows only when the first value of the pair from BookConverter
        // is greater than 0.
        optionText.setVisibility(BookConverter.makeBatchDownloadVO(userBookDetail, null).first > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean isPaywalled() {
        switch (payState) {
            case PAY_STATE_NEED_PRICE:
            case PAY_STATE_NEED_BIND_CARD:
                return true;
            default:
                return false;
        }
    }
}
