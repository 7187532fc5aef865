/*
 * Shows one book's detail in the hosted fragment and switches which book that is. Every path to a
 * book goes through openBook. A positive id is fetched from the server, while a null or zero id
 * falls back to the locally saved last book or, when none is saved, to the first book in the
 * user's list. A successful fetch makes the book current, shows it in the fragment and saves it as
 * the last book. New intents, the shelf popup, scanner results and onResume's checks for a user
 * change or a LastScanBook parameter all feed ids into openBook.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;
import com.valrevio.d.VersionChecker;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.f.LoginState;
import com.valrevio.kdtk.push.PushHelper;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.SessionManager;
import com.valrevio.zzm.R;
import com.valrevio.zzm.ar.AppBootstrap;
import com.valrevio.zzm.fragment.BookRepository;
import com.valrevio.zzm.fragment.BookDetailFragment;
import com.valrevio.zzm.setting.SettingManager;
import com.valrevio.zzm.view.BookShelfPopup;

import java.util.List;

public class HomeActivity extends BaseActivity2 implements BookDetailFragment.BookDetailListener {

	private BookDetailFragment detailFragment;
	
	private BookShelfPopup bookShelfPopup;

	/**
	 * The book shown in the fragment. It is null until one loads or when the user has none. The
	 * share dialog reads it each time it builds media.
	 */
	private UserBookDetailDTO currentBook;
	/**
	 * Time of the last back press that showed the exit toast, in epoch milliseconds. It starts at
	 * 0, so the first press always toasts.
	 */
	private long lastBackPressTime;
	public static final int REQUEST_BARCODE = 1001;
	/**
	 * User id recorded at creation and at each reload. onResume compares it with the current
	 * session to detect a user change.
	 */
	private long loginUserId;
	/**
	 * Id from the latest new intent that has not finished loading. While it is nonzero, onResume
	 * skips the user-change reload. It is cleared when a detail request ends or when openBook
	 * decides the id needs no load.
	 */
	private long pendingBookId;
	
	private ShareDialog shareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home_main);
		
		detailFragment = (BookDetailFragment) getSupportFragmentManager().findFragmentById(R.id.home_content_layout);
		VersionChecker.getInstance().checkVersion(this,false);
		PushHelper.enableFeedbackPush();
		SettingManager.getInstance().dynamicFilterItems(null);
		AppBootstrap.getInstance().checkBookUpdate();
		
		// A missing extra gives 0. That opens the saved last book and, because checkUpdate is
		// true, refetches it from the server.
		openBook(getIntent().getLongExtra("bookId", 0), true);
		
		loginUserId = SessionManager.getLoginDTO().getUserId();
		
		if (Build.VERSION.SDK_INT > 15) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}
	
	@Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pendingBookId = intent.getLongExtra("bookId", 0);
        openBook(pendingBookId, false);
    }

	@Override
	public void onResume() {
		super.onResume();
		if (pendingBookId == 0 && loginUserId != SessionManager.getLoginDTO().getUserId().longValue()) {
			reloadAfterUserChange();
		} else {
			// A book id left under LastScanBook is added to the user's books and opened, unless it
			// is already the current book.
			Long lastScanBook = (Long) BeanManager.getParam("LastScanBook");
			if (lastScanBook != null && (currentBook == null || !lastScanBook.equals(currentBook.getBookDTO().getId()))) {
				BookRepository.getInstance().addMyBook(lastScanBook);
				openBook(lastScanBook, false);
			}
		}
	}

	private void reloadAfterUserChange() {
		loginUserId = SessionManager.getLoginDTO().getUserId();
		// A null id makes openBook reload from the saved last book or from the new user's book
		// list.
		openBook(null, false);
		if (bookShelfPopup != null) {
			if (LoginState.getInstance().isVisitor()) {
				bookShelfPopup.dismissWindowNoAnim();
			}
			bookShelfPopup.refreshView();
		}
	}
	
	/**
	 * There are three cases. A positive id that differs from the current book is fetched. A null
	 * or 0 id uses the saved last book, or the user's first listed book when none is saved. Any
	 * other id, such as the current book's id or a negative one, only clears pendingBookId.
	 * Example: with currentBook id 5, a bookId of 5 takes the last branch.
	 */
	private void openBook(Long bookId, boolean checkUpdate) {
		if (bookId != null && bookId > 0 && (currentBook == null || !currentBook.getBookDTO().getId().equals(bookId))) {
			loadBookDetail(bookId);
		} else if (bookId == null || bookId == 0) {
			UserBookDetailDTO lastbook = BookRepository.getLastBookFromLocalStorage();
			currentBook = lastbook;
			if (currentBook != null) {
				detailFragment.switchBook(currentBook);
				if (lastbook != null && checkUpdate) {
					loadBookDetail(lastbook.getBookDTO().getId());
				}
			} else {
				loadUserBookList();
			}
		} else {
			pendingBookId = 0;
		}
	}
	
	/**
	 * A single shared callback, so its loading flag can block a second list request while one is
	 * in flight.
	 */
	private UserBookListCallback userBookListCallback = new UserBookListCallback();
	private void loadUserBookList() {
		if (!userBookListCallback.loading) {
			BookRepository.getInstance().getUserBookList(userBookListCallback);
		}
	}
	
	class UserBookListCallback extends BookRepository.BookListener {
		boolean loading = false;
		
		@Override
		public void showLoading() {
			loading = true;
			showLoading2();
		}
		
		@Override
		public void getUserBookListSuc(List<BookDTO> bookList) {
			loading = false;
			if (bookList != null && bookList.size() > 0) {
				// Only the first listed book is opened.
				loadBookDetail(bookList.get(0).getId());
			} else {
				currentBook = null;
				detailFragment.switchBook(currentBook);
			}
		}
		
		@Override
		public void getUserBookListFaile() {
			// A failure is handled like an empty list, so the fragment shows no book and the
			// loading flag is cleared.
			getUserBookListSuc(null);
		}
	}
	
	private void loadBookDetail(long bookId) {
		showLoading2();
		BookRepository.getBookDetailById(bookId, new INetDataHandler<UserBookDetailDTO>() {

			@Override
			public void bizSuccess(UserBookDetailDTO t) {
				// Cleared on success and, through bizFail, on failure too, so onResume's
				// user-change check resumes either way.
				pendingBookId = 0;
				if(t!=null){
					currentBook = t;
					detailFragment.switchBook(currentBook);
					BookRepository.saveLastBookToLocalStorage(currentBook);
				}
			}

			@Override
			public boolean bizFail(RPCResult<UserBookDetailDTO> result, NetResponse<UserBookDetailDTO> response) {
				CustomToast.showToast(response.getMsg());
				// A null result leaves currentBook as it was while still clearing pendingBookId.
				bizSuccess(null);
				return false;
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		if (bookShelfPopup != null && bookShelfPopup.isShowing()) {
			bookShelfPopup.dismissWindow();
		} else {
			handleBackExit();
		}
	}

	private void handleBackExit() {
		long nowTime = System.currentTimeMillis();
		// Example: two presses 1500 ms apart go home. Two presses 2500 ms apart show the toast
		// again and restart the window.
		if (nowTime - lastBackPressTime > 2000) {
			CustomToast.showToast("再按一次退出程序");
			lastBackPressTime = nowTime;
		} else {
			// Sends the home launcher intent instead of finishing, so this activity stays in its
			// task.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	public void onBookShelfClicked() {
		startActivityForResult(new Intent(this, BarcodeScannerActivity.class),REQUEST_BARCODE);
	}
	
	@Override
	public void onTitleViewClicked() {
		if (bookShelfPopup == null) {
			// Created once, anchored to the fragment's content view, and then reused.
			bookShelfPopup = new BookShelfPopup(this, detailFragment.getContentView());
			bookShelfPopup.setDelegate(bookShelfPopupListener);
		}
		if(detailFragment!=null){
			detailFragment.toggleBookShelf(true);
		}
		bookShelfPopup.showWindow();
	}
	
	private BookShelfPopup.BookShelfPopupListener bookShelfPopupListener = new BookShelfPopup.BookShelfPopupListener() {
		
		@Override
		public void onItemClick(Long bookId) {
			openBook(bookId, false);			
		}
		
		@Override
		public void onDismiss() {
			if(detailFragment!=null){
				detailFragment.toggleBookShelf(false);
			}
		}
	};
	
	@Override
	public void onShareViewClicked(){
		if (currentBook == null) {
			return;
		}
		try {
			if(shareDialog==null){
				// Built once. getSocialShareMedia reads currentBook whenever media is requested,
				// so later book switches are reflected in what is shared.
				shareDialog = new ShareDialog(this){
					
					@Override
					public ShareMedia getSocialShareMedia(int platform) {
						ShareMedia media = new ShareMedia(HomeActivity.this);
						media.setContent(currentBook.getBookDTO().getDescription());

						if (!TextUtils.isEmpty(currentBook.getBookDTO().getThumbnails())) {
							media.setPicture(currentBook.getBookDTO().getThumbnails());
						}
						media.setTitle("推荐好书:" + currentBook.getBookDTO().getName());
						media.setTargetUrl(getShareHost() + "/book.htm?id=" + currentBook.getBookDTO().getId() + "&sign="
								+ currentBook.getBookDTO().getIdSign());

						return media;
					}
				
				};
			}
			shareDialog.setTitle("分享到");
			shareDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUserViewClicked(){
		Intent intent = new Intent(this, SelfActivity.class);
		this.startActivity(intent);
	}
	
	private void showLoading2() {
		detailFragment.showLoading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_BARCODE == requestCode) {
			BookDTO bookDTO = null;
			if (data != null) {
				// The scanned book comes from the result extra, falling back to the PARAMS_BOOK
				// parameter.
				bookDTO = (BookDTO) data.getSerializableExtra("bookDTO");
			}
			if (bookDTO == null) {
				bookDTO = (BookDTO) BeanManager.getParam("PARAMS_BOOK");
			}
			if (bookDTO != null) {
				if (bookShelfPopup != null) {
					bookShelfPopup.refreshView();
				}
				openBook(bookDTO.getId(), false);
			}
		}
	}

}
