/*
 * Turns a scanned barcode into a book lookup. onCodeDetected shows a loading dialog and asks
 * BookApi to add a book by ISBN, and IsbnQueryCallback branches on how many books come back. A
 * single match is added to the user's books through addUserBook, and AddBookCallback then opens
 * the detail page. Several matches open a selection list, and none shows an overlay whose tap
 * resumes scanning. The isActive flag is set before super.onCreate and cleared in onDestroy; every
 * UI step reached from a callback checks it, and switchPreviewHost dismisses the shared loading
 * dialog before each navigation or error view.
 */
package com.valrevio.zzm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.service.BizCallback;
import com.valrevio.service.BookApi;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.qr.QRScannerActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import java.util.List;

public class BarcodeScannerActivity extends QRScannerActivity {

    /**
     * 不存在图书的提示布局
     */
    private View notExistBookView;
    /**
     * 正在加载书本的提示框
     */
    private LoadingDialog progressDialog;
    /**
     * Cleared in onDestroy; callbacks that arrive after that check it so they neither show dialogs
     * nor navigate from a destroyed activity.
     */
    private boolean isActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true for anything the base class runs during
        // creation.
        isActive = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the window; isActive is cleared
        // afterwards so late callbacks stop touching the UI.
        switchPreviewHost();
        isActive = false;
    }

    /**
     * 当一个ISBN编码对应多本图书时，将该书列表的图书传递到选择图书的列表界面
     * 
     * @param bookList 图书列表
     */
    private void openBookSelection(List<BookDTO> bookList) {
        BookNavigator.toBookResultListActivity(this, bookList, "书籍选择");
    }

    /**
     * 显示加载提示框
     * @param msg 提示信息
     */
    private void openResultPage(String msg) {
        // Does nothing once destroyed. The dialog is created on first use and then reused for both
        // the 处理中 and 添加中 messages; cancelling it resumes scanning through restartScan.
        if (isActive) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        restartScan();
                    }
                });
            }
            progressDialog.render(msg);
            progressDialog.show();
        }
    }

    /**
     * Only dismisses the loading dialog; the instance is kept so openResultPage can show it again.
     */
    private void switchPreviewHost() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 渲染不存在图书的提示信息
     * 
     * @param msg 提示信息
     */
    @SuppressWarnings("deprecation")
    public void renderNotExistBook(String msg) {
        // The overlay is inflated and added to fl_container only on the first miss; later calls
        // just update the tip text and make it visible again.
        if (notExistBookView == null) {
            notExistBookView = View.inflate(this, R.layout.view_scan_not_exist_book, null);
            notExistBookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderScan();
                }
            });
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_container);
            frameLayout.addView(notExistBookView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        // 设置提示信息
        TextView tvTip = (TextView) notExistBookView.findViewById(R.id.tv_tip);
        tvTip.setText(msg);
        notExistBookView.setVisibility(View.VISIBLE);
    }

    /**
     * 渲染扫描，隐藏提示框即可
     */
    public void renderScan() {
        if (notExistBookView != null) {
            notExistBookView.setVisibility(View.GONE);
        }
        // Restarts scanning even when the overlay was never created, so this also works as a plain
        // resume.
        restartScan();
    }

    @Override
    protected boolean onCodeDetected(String code) {
        // 二维码识别成功，输出相应查询提示
        openResultPage("处理中...");
        // 调用ISBN获取图书信息
        BookApi.getInstance().addMyBookFromISBN(code, new IsbnQueryCallback());
        // Returning true tells the base class the code was consumed; here scanning is resumed via
        // restartScan on dialog cancel, lookup failure, or a tap on the not-found overlay.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class IsbnQueryCallback implements BizCallback<List<BookDTO>> {

        public IsbnQueryCallback() {
        }

        public void getBookFromIsbnSuc(final BookDTO book) {
            if (isActive) {
                BookApi.getInstance().addUserBook(book, new AddBookCallback(book));
            }
        }

        public void getBookListFromIsbnSuc(List<BookDTO> bookList) {
            if (isActive) {
                switchPreviewHost();
                openBookSelection(bookList);
            }
        }

        @Override
        public void onBizSuccess(List<BookDTO> result) {
            // Example: a list of 1 goes on to addUserBook, a list of 3 opens the selection list,
            // and null or an empty list shows the not-found overlay.
            if ((result != null && result.size() > 0)) {
                if (result.size() == 1) {
                    BookDTO book = result.get(0);
                    getBookFromIsbnSuc(book);
                } else {
                    getBookListFromIsbnSuc(result);
                }
            } else {
                // 该ISBN不存在，提示
                if (isActive) {
                    switchPreviewHost();
                    renderNotExistBook(getString(R.string.scanner_error_not_exist_book));
                }
            }
        }

        @Override
        public void onBizFailed(String msg) {
            // A failed lookup only hides the dialog and resumes scanning; msg is not shown to the
            // user.
            if (isActive) {
                switchPreviewHost();
                restartScan();
            }
        }

        @Override
        public void onBizLoading() {
            // Relabels the same dialog while the request is in progress.
            openResultPage("添加中...");
        }

    }

    class AddBookCallback implements BizCallback<Boolean> {

        /**
         * The book being added, kept so its detail page can be opened once addUserBook answers.
         */
        BookDTO book;

        public AddBookCallback(BookDTO book) {
            this.book = book;
        }

        private void openBookDetail() {
            switchPreviewHost();
            BookNavigator.toBookDetailActivity(BarcodeScannerActivity.this, book);
        }

        @Override
        public void onBizSuccess(Boolean result) {
            if (isActive) {
                openBookDetail();
            }
        }

        @Override
        public void onBizFailed(String msg) {
            // Even when adding fails, the detail page still opens for the looked-up book.
            if (isActive) {
                openBookDetail();
            }
        }

        @Override
        public void onBizLoading() {
            openResultPage("添加中...");
        }

    }
}
