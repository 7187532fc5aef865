/*
 * Shows the screenshot named by the file_path extra and, when BugReportStartEvent arrives, redraws
 * the layout_bug_img view onto that same path, posts BugImgSavedEvent with it and closes. It stays
 * registered on EventBus from onCreate to onDestroy to receive that event; backing out deletes the
 * file instead.
 */
package com.valrevio.bugreporter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;

public class BugImgEditActivity extends BaseActivity3 {

    private PictureTagLayout pictureTagLayout;

    private ImageView screenImageView;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        setContentView(R.layout.activity_bug_img_edit);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }

    @Override
    protected void initViews() {
        super.initViews();
        screenImageView = (ImageView) findViewById(R.id.iv_screen_img);
        pictureTagLayout = (PictureTagLayout) findViewById(R.id.layout_picture);
    }

    @Override
    protected void initData() {
        super.initData();
        filePath = getIntent().getStringExtra("file_path");
        if (!TextUtils.isEmpty(filePath)) {
            screenImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
        }
    }

    public void onEvent(BugReportStartEvent event) {
        // Runs one second after the event; the file is rewritten before BugImgSavedEvent is
        // posted, so receivers load the edited image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveViewAsImage(findViewById(R.id.layout_bug_img));
                EventBus.postEvent(new BugImgSavedEvent(filePath));
                finish();
            }
        }, 1000);
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size and writes it as PNG over
     * filePath, replacing the screenshot in place. Any failure, including a view with zero width
     * or height that createBitmap rejects, is only printed, and filePath is returned either way.
     */
    private String saveViewAsImage(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas cas = new Canvas();
            cas.setBitmap(bitmap);
            view.draw(cas);

            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                try {
                    // PNG is lossless, so the quality value 80 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (FileNotFoundException e) {
                throw new InvalidParameterException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out discards the screenshot; only the start event path keeps it.
        new File(filePath).delete();
    }
}
