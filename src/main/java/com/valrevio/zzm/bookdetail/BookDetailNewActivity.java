/*
 * Hosts BookDetailFragment with an add-to-shelf button and reads fromShelf and bookId from the
 * intent extras. When opened from the shelf, the button is hidden, the detail URL is saved as the
 * current user's last-stay page, and onDestroy clears it again. Otherwise the button shows whether
 * the book is already in the local shelf database and is refreshed on every CommonEvent. Where
 * translucent bars are supported, the bars start white and are then recoloured by the fragment's
 * palette callback.
 */
package com.valrevio.zzm.bookdetail;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.UrlGenerator;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.settings.CacheManager;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.event.CommonEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;
import com.valrevio.kdtk.util.EventRegistry;

public class BookDetailNewActivity extends ShareBaseActivity implements View.OnClickListener {

    private BookDetailFragment fragment;
    private boolean fromShelf;
    private Button addButton;
    private CacheManager recorder;
    private LoadingDialog loadingDialog;
    private long bookId; //书籍id
    private SystemBarTintManager tintManager;

    /**
     * Attached to the fragment only on the translucent path; the null check also covers a callback
     * that comes before tintManager is created.
     */
    private BookDetailFragment.PaletteListener paletteListener = new BookDetailFragment.PaletteListener() {
        @Override
        public void onPaletteSwatchColorLoaded(int darkMutedSwathColor) {
            if (tintManager != null)
                tintManager.setTintColor(darkMutedSwathColor);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTranslucentSupported()) {
            // go translucent
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        fromShelf = getIntent().getBooleanExtra("fromShelf", false);
        // 0 is used as the book id when the extra is missing.
        bookId = getIntent().getLongExtra("bookId",0);
        setContentView(R.layout.activity_book_detail_new);
        addButton = (Button) findViewById(R.id.btn_add);
        // An existing fragment in the container is reused so that recreation does not add a second
        // one; a new one receives the intent extras as its arguments.
        fragment = (BookDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if(fragment == null) {
            fragment = new BookDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        addButton.setOnClickListener(this);
        // The button state is set once at start and then again on every CommonEvent.
        refreshAddButton();
        EventRegistry.register(this);
        if(fromShelf) {
            AppSettings.getInstance().setLastStayActivity(UrlGenerator.generateBookDetailUrl(bookId, fromShelf), UserManager.getInstance().getUserId());
        }
        if(isTranslucentSupported()) {
            fragment.setDelegate(paletteListener);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // The bars start opaque white until the palette listener supplies a colour.
            tintManager.setTintColor(0xffffffff);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRegistry.unregister(this);
        if(fromShelf) {
            // The last-stay entry is cleared only when this screen set it, matching the fromShelf
            // check in onCreate.
            AppSettings.getInstance().setLastStayActivity("", UserManager.getInstance().getUserId());
        }
        if(recorder != null)
            recorder.release();
        dismissLoading();
    }

    public void onEvent(final CommonEvent event) {
        // The refresh is posted to the UI thread because it changes the button's views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAddButton();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // Clicks are ignored until the fragment has a BookDTO.
                if(fragment.getBookDTO() != null) {
                    BookApi.getInstance().addUserBook(fragment.getBookDTO(), new AddToShelfCallback("已成功添加到书架"));
                }
                break;
        }
    }

    private void refreshAddButton() {
        if(fromShelf) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            Long userId = UserManager.getInstance().getUserId();
            // A book already in the shelf database leaves the button disabled with the "already on
            // shelf" text.
            boolean isExist = BookApi.getInstance().existBookInDbShelf(userId, bookId);
            addButton.setEnabled(!isExist);
            addButton.setText(isExist? R.string.exist_in_book_shelf:R.string.add_to_book_shelf);
        }
    }

    private void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A single dialog is created on first use and reused, with its message replaced on each call.
     */
    protected void showLoading(String msg) {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(BookDetailNewActivity.this);
        }
        loadingDialog.render(msg);
        loadingDialog.show();
    }

    private class AddToShelfCallback implements BizCallback<Boolean> {

        String message;

        AddToShelfCallback(String message) {
            this.message = message;
        }

        @Override
        public void onBizSuccess(Boolean aBoolean) {
            // The success toast appears whether or not the screen is still active; the dialog is
            // dismissed only while it is active.
            if(BookDetailNewActivity.this.isActive) {
                dismissLoading();
                CustomToast.showToast(message);
            } else {
                CustomToast.showToast(message);
            }
        }

        @Override
        public void onBizFailed(String errorMessage) {
            // A failure is reported only while the screen is active; otherwise it is dropped
            // silently.
            if(BookDetailNewActivity.this.isActive) {
                dismissLoading();
                CustomToast.showToast(errorMessage);
            }
        }

        @Override
        public void onBizLoading() {
            showLoading("添加中");
        }
    }
}
