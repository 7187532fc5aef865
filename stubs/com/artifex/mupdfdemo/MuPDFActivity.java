/*
 * Stand-in for MuPDF's MuPDFActivity (not served): the reader screen the app extends, with the
 * members it overrides and calls. It shows the PDF named by the Intent's data Uri, page under page,
 * drawn with Android's own PdfRenderer; it has no text layer, so text copy only says so.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

public class MuPDFActivity extends Activity {
    private ParcelFileDescriptor file;
    private PdfRenderer renderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView pages = new ListView(this);
        pages.setBackgroundColor(Color.GRAY);
        pages.setDividerHeight(8);
        setContentView(pages);
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        if (uri == null) {
            showInfo("No document to open");
            return;
        }
        try {
            file = getContentResolver().openFileDescriptor(uri, "r");
            renderer = new PdfRenderer(file);
            pages.setAdapter(new PageAdapter());
        } catch (IOException | RuntimeException | LinkageError e) {
            close();
            // MuPDF's activity reports a document it cannot open in an alert whose dismissal
            // finishes the screen; this stub only shows a toast and stays open on an empty list.
            showInfo("Cannot open document");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * MuPDF's onPause saves the page shown so the document reopens there; this stub keeps no
     * reading position.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }

    /** A short message to the user. */
    protected void showInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** The pages are pictures here, so there is no text to copy. */
    public void OnCopyTextButtonClick(View v) {
        showInfo("No text to copy in this document");
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            file = null;
        }
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return renderer == null ? 0 : renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MuPDFActivity.this);
            view.setAdjustViewBounds(true);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setImageBitmap(renderer == null ? null : renderPage(position, parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels));
            return view;
        }

        private Bitmap renderPage(int index, int width) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                int height = Math.max(1, Math.round(width * (float) page.getHeight() / Math.max(1, page.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                page.close();
            }
        }
    }
}
