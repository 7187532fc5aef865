/*
 * Hosts a click-read book screen that switches between a reading fragment and a catalog fragment,
 * loads the book resource through a presenter and gates pages on purchase. The load starts on the
 * first window focus; the presenter answers through loadResourceSuccess or loadResourceFail, and
 * handleResource stores the data in the shared ClickReadDataManager singleton before asking the
 * presenter whether the book was bought. That answer arrives in isBuy, and a purchase finished
 * elsewhere arrives as an OrderEvent on the event bus. Both refresh the two fragments, and
 * needShowBuyDialog decides whether they also end the purchase-check loading state.
 */
package com.valrevio.zzm.clickread.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yt.ytdeep.client.dto.ClickReadCatalogDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.common.UrlUtil;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.zzm.R;
import com.valrevio.zzm.clickread.fragment.ClickReadCatalogFragment;
import com.valrevio.zzm.clickread.fragment.ClickReadFragment;
import com.valrevio.zzm.clickread.presenter.ClickReadContract;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;
import com.valrevio.zzm.clickread.presenter.ClickReadPresenter;

public class ClickReadActivity extends BaseActivity3 implements ClickReadContract.LoadResourceView,
		ClickReadContract.PermissionView, ClickReadCatalogFragment.OperationCallback,
		ClickReadFragment.CatalogListener {
	/**
	 * READ_MODE is 1 and CATALOG_MODE is 2; currentMode holds one of them so onBackPressed can
	 * return from the catalog instead of leaving the screen.
	 */
	private static final int READ_MODE = 1;
	private static final int CATALOG_MODE = READ_MODE + 1;

	private ClickReadFragment clickReadFragment;
	private ClickReadCatalogFragment catalogFragment;
	private ClickReadContract.Presenter presenter;

	private Long bookId;
	private String instanceId;
	private LoadingDataTipsView loadingTipsView;
	private int currentMode = READ_MODE;
	// 这边以dialog的形式，加书架或暂时不用
	private ConfirmDialog leaveDialog;
	/**
	 * Makes onWindowFocusChanged start the load only on the first focus gain, not each time the
	 * window regains focus.
	 */
	private boolean resourceRequested = false;
	/**
	 * Set in handleResource; true means the reading fragment is in a purchase-check loading state
	 * that isBuy or onEvent must end by showing the pages.
	 */
	private boolean needShowBuyDialog = false;
	/**
	 * Lets loadResourceFail ignore a failure that arrives after a resource was already delivered.
	 */
	private boolean resourceLoaded = false;
	private DiagnosisHelper readLogRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServiceUtil.stopService(this);
		setContentView(R.layout.activity_clickread);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Tapping the tip view retries with the same bookId and instanceId; this path is not
		// limited by resourceRequested.
		loadingTipsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				loadingTipsView.showLoading();
				presenter.getClickReadResource(bookId, instanceId);
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		loadingTipsView = (LoadingDataTipsView) this.findViewById(R.id.network_error_tips);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Both fragments come from the layout by id; the catalog is hidden in the same transaction
		// so the reading fragment shows first.
		clickReadFragment = ((ClickReadFragment) fragmentManager.findFragmentById(R.id.clickread_fragment));
		clickReadFragment.setOperationCallback(this);
		catalogFragment = ((ClickReadCatalogFragment) fragmentManager.findFragmentById(R.id.catalog_fragment));
		catalogFragment.setOperationCallback(this);
		fragmentTransaction.hide(catalogFragment);
		fragmentTransaction.commitAllowingStateLoss();
		// Needed for onEvent to receive OrderEvent; release and onDestroy unregister it.
		EventBusUtil.register(this);
		leaveDialog = new ConfirmDialog(this, true);
	}

	public void onEvent(OrderEvent event) {
		// Only a click-read purchase with state 1 is handled: the bought flag is set in memory and
		// persisted, and the book is added to the user's shelf with no callback.
		if (event.getBizType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD && event.getState() == 1) {
			//把购买信息写进内存及数据库，以便加入书架时读取
			ClickReadDataManager.getInstance().setIsBuy(true);
			ClickReadDataManager.getInstance().saveIsBuy(true);
			BookApi.getInstance().addUserBook(bookId, null, null);

			// If a purchase check was pending, the new purchase ends it and shows the pages.
			if (needShowBuyDialog) {
				clickReadFragment.hideLoadTips();
				clickReadFragment.showLoadResourceSuccess();
				catalogFragment.refreshBookHasDownloaded();
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();
		presenter = new ClickReadPresenter();
		presenter.setLoadResource(this);
		presenter.setPermissionView(this);
		// bookId is 0 when the intent has no "bookId" extra.
		bookId = getIntent().getLongExtra("bookId", 0L);
		instanceId = getIntent().getStringExtra("instanceId");

		// Records this book's click-read URL as the user's last screen; release clears it with an
		// empty string.
		AppSettings.getInstance().setLastStayActivity(UrlUtil.generateClickReadUrl(bookId), UserManager.getInstance()
				.getUserId());
		ClickReadDataManager.getInstance().setSrcChannel(getIntent().getStringExtra("srcChannel"));
		readLogRecorder = new DiagnosisHelper();

	}

	@Override
	public void loadResourceSuccess(ClickReadDTO clickReadDTO) {
		// Set even when the activity is no longer alive, so a later failure callback is still
		// ignored.
		resourceLoaded = true;
		if (isAlive) {
			handleResource(clickReadDTO);
		}
	}

	// 判断是否需要拿权限
	private void handleResource(ClickReadDTO clickReadDTO) {
		ClickReadDataManager.getInstance().setResource(clickReadDTO);
		// A null DTO, a null chapter list or an empty one all show the no-resource tip; the DTO is
		// stored in the manager even when null.
		if (clickReadDTO == null || clickReadDTO.getChapters() == null || clickReadDTO.getChapters().size() == 0) {
			loadingTipsView.hide();
			clickReadFragment.showNoResourceTips();
		} else { // 把资源加工一下给点读书和目录用
			ClickReadDataManager.getInstance().dealResource(new ClickReadDataManager.DealCallback() {
				@Override
				public void onSuccess() {
					loadingTipsView.hide();
					// 这边的判断是为了防止点读书没有资源就不用校验权限了；
					if (ClickReadDataManager.getInstance().getPages().size() == 0) {
						clickReadFragment.showNoResourceTips();
					} else {
						presenter.checkIsBuy(ClickReadDataManager.getInstance().getClickReadDTO().getId());
						needShowBuyDialog = isNeedShowBuyDialog();
						if (!needShowBuyDialog) {
							clickReadFragment.showLoadResourceSuccess();
							catalogFragment.refreshBookHasDownloaded();
						} else {
							// 跟后台请求是否有权限
							clickReadFragment.showCheckIsBuyLoading();
						}
					}
				}

				@Override
				public void onError() {
					loadingTipsView.showError();
					clickReadFragment.showNoResourceTips();
				}
			});
		}
	}

	/**
	 * True only when the chapter list is non-empty, the first chapter's auth type is not
	 * CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE, the book's auth type equals CLICKREAD_AUTHTYPE_NEED_BUY
	 * and the manager's bought flag is false. For example, a need-buy book whose first chapter has
	 * another auth type gives true if unbought and false if already bought, in which case pages
	 * show at once.
	 */
	public boolean isNeedShowBuyDialog() {
		return ClickReadDataManager.getInstance().getClickReadDTO().getChapters() != null
				&& ClickReadDataManager.getInstance().getClickReadDTO().getChapters().size() > 0
				&& !ClickReadCatalogDTO.CRCODE_AUTH_CODE_BOOK_SHIDUCRCODE.equals(ClickReadDataManager.getInstance()
						.getClickReadDTO().getChapters().get(0).getAuthType())
				&& ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_BUY.equals(ClickReadDataManager.getInstance()
						.getClickReadDTO().getAuthType())
				&& !ClickReadDataManager.getInstance().isBuy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !resourceRequested) {
			loadingTipsView.showLoading();
			presenter.getClickReadResource(bookId, instanceId);
			resourceRequested = true;
		}
	}

	@Override
	public void loadResourceFail() {
		// A failure after a successful load leaves the shown resource in place.
		if (!resourceLoaded) {
			loadingTipsView.showError();
		}
	}

	@Override
	public void onClickCatalog(ClickReadPage curPage) {
		moveToCatalogFragment();
		catalogFragment.highLigtPageSection(curPage);
	}

	/**
	 * Adds the catalog into frame_layout only if it is not yet added, otherwise just shows it; the
	 * reading fragment is hidden either way.
	 */
	public void moveToCatalogFragment() {
		currentMode = CATALOG_MODE;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
		if (!catalogFragment.isAdded()) {
			transaction.hide(clickReadFragment).add(R.id.frame_layout, catalogFragment).commitAllowingStateLoss();
		} else {
			transaction.hide(clickReadFragment).show(catalogFragment).commitAllowingStateLoss();
		}
	}

	public void moveClickReadFragment() {
		currentMode = READ_MODE;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		// Mirror of moveToCatalogFragment with the opposite slide direction.
		if (!clickReadFragment.isAdded()) {
			transaction.hide(catalogFragment).add(R.id.frame_layout, clickReadFragment).commitAllowingStateLoss();
		} else {
			transaction.hide(catalogFragment).show(clickReadFragment).commitAllowingStateLoss();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClickReturn() {
		moveClickReadFragment();
	}

	@Override
	public void goSectionPage(ClickReadPage page) {
		// A section chosen in the catalog switches back to reading mode before jumping to its
		// page.
		if (isAlive) {
			moveClickReadFragment();
			clickReadFragment.goPage(page);
		}
	}

	@Override
	public void onBackPressed() {
		// From the catalog, back returns to reading. Otherwise, if the book is not on the local
		// shelf and the screen was not opened with srcChannel "bookdetail", the leave dialog asks
		// first; else the screen releases and closes.
		if (currentMode == CATALOG_MODE) {
			moveClickReadFragment();
		} else if (!BookApi.getInstance().existBookInDbShelf(UserManager.getInstance().getUserId(), bookId)
				&& !"bookdetail".equals(getIntent().getStringExtra("srcChannel"))) {
			showLeaveDialog();
		} else {
			release();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		leaveDialog.dismiss();
		presenter.destroy();
		EventBusUtil.unregister(this);
	}

	/**
	 * Every exit path calls this before finishing, because onDestroy() only dismisses the dialog,
	 * destroys the presenter and unregisters from the event bus.
	 */
	public void release() {
		// Runs first, while the manager still holds the loaded DTO.
		persistLog();
		clickReadFragment.release();
		catalogFragment.release();
		presenter.destroy();
		EventBusUtil.unregister(this);
		AppSettings.getInstance().setLastStayActivity("", UserManager.getInstance().getUserId());
	}

	public void persistLog() {
		// 埋点存储cache
		if (ClickReadDataManager.getInstance().getClickReadDTO() != null) {
			ResourceDTO tempResource = new ResourceDTO();

			tempResource.setId(ClickReadDataManager.getInstance().getClickReadDTO().getId());
			tempResource.setType(ResourceDTO.RESOURCE_TYPE_BOOK_CLICKREAD);
			tempResource.setBookId(bookId);
			readLogRecorder.setResourceDTO(tempResource, "");
			readLogRecorder.markReadyAndPersist();
		}
	}

	@Override
	public void isBuy(boolean isBuy, boolean isForceRefresh) {
		if (isAlive) {
			// The bought flag is always persisted, but the in-memory flag changes only when
			// isForceRefresh is true.
			ClickReadDataManager.getInstance().saveIsBuy(isBuy);
			if (isForceRefresh) {
				ClickReadDataManager.getInstance().setIsBuy(isBuy);
			}
			// 权限以买的为准
			if (isBuy) {
				clickReadFragment.refreshHasBuy();
				catalogFragment.refreshHasBuy();
			}
			// When a check was pending, the pages are shown, then the no-free-page tip if unbought
			// or no tip if bought.
			if (needShowBuyDialog) {
				clickReadFragment.showLoadResourceSuccess();
				catalogFragment.refreshBookHasDownloaded();
				if (!isBuy) {
					clickReadFragment.showNoFreePageTips();
				} else {
					clickReadFragment.hideLoadTips();
				}
			}
		}
	}

	private void showLeaveDialog() {
		leaveDialog.render(getString(R.string.tips_leave_clickread_add_bookshelf));
		leaveDialog.setLeftAndRightText(getString(R.string.temporarily_not_used),
				getString(R.string.add_to_book_shelf));
		leaveDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding to the shelf shows a loading dialog; on success the screen toasts,
				// releases and finishes, while on failure it toasts and stays so the user can try
				// again.
				BookApi.getInstance().addUserBook(bookId, null, new BizCallback<Boolean>() {
					@Override
					public void onBizSuccess(Boolean result) {
						dismiss();
						CustomToast.showToast(getString(R.string.has_added_bookshelf));
						release();
						finish();
					}

					@Override
					public void onBizFailed(String msg) {
						dismiss();
						CustomToast.showToast(getString(R.string.operate_fail_try_again_later));
					}

					@Override
					public void onBizLoading() {
						showLoadingDialog();
					}
				});
			}
		});
		leaveDialog.setOnLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button leaves without adding the book to the shelf.
				release();
				finish();
			}
		});
		leaveDialog.show();
	}
}
