/*
 * Shows a book's code by adding a book-name line and a button to the book's detail screen, which
 * is registered through QrCodeUtils, to the base result page. setQrCode binds the looked-up code
 * and redraws once the view exists. After each render, onRendered hides the button unless the code
 * has a book id and a detail screen is registered.
 */
package com.valrevio.qr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.yt.ytdeep.client.dto.CrCodeDTO;

/**
 * A book's code: the book's name, a button to the book's page (the screen the application named
 * with QrCodeUtils.setBookDetailActivity) and the resources of the code.
 */
public class BookQRCodeFragment extends QRBaseFragment {

    private Button bookButton;

    public void setQrCode(Integer errorCode, CrCodeDTO qrCode, boolean isReview) {
        bindQrCode(errorCode, qrCode, isReview);
    }

    @Override
    protected String getInfoText() {
        // Null hides the info line, both before any code is bound and when the book has no name.
        return qrCode == null || TextUtils.isEmpty(qrCode.getBookName()) ? null : "图书：" + qrCode.getBookName();
    }

    @Override
    protected View createHeadExtra(Context context) {
        bookButton = new Button(context);
        bookButton.setText("查看图书");
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook();
            }
        });
        return bookButton;
    }

    @Override
    protected void onRendered(boolean allowed) {
        if (bookButton != null) {
            boolean known = qrCode != null && qrCode.getBookId() != null && QrCodeUtils.getBookDetailActivity() != null;
            bookButton.setVisibility(known ? View.VISIBLE : View.GONE);
        }
    }

    void openBook() {
        Class<?> bookDetail = QrCodeUtils.getBookDetailActivity();
        // The checks repeat those of onRendered because the detail screen may change after
        // rendering, and a detached fragment has no activity.
        if (getActivity() == null || qrCode == null || qrCode.getBookId() == null || bookDetail == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), bookDetail);
        // The id is sent as a primitive long under "bookId", the same extra QrCodeUtils.openResult
        // puts.
        intent.putExtra("bookId", qrCode.getBookId().longValue());
        startActivity(intent);
    }
}
