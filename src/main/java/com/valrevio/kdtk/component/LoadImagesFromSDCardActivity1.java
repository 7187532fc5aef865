/*
 * Builds its page in code: a three-column grid of pictures, with a text shown when none are found.
 * From API 23 on, read permission is requested first if it is missing. loadPictures then runs once
 * the permission is granted, and the activity finishes if it is refused. loadPictures fills the
 * adapter with MediaStore file paths; tapping a picture calls choose, which crops it if asked and
 * returns the path with setResult.
 */
package com.valrevio.kdtk.component;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture from the device's pictures (newest first, in a grid) and hands back its path as
 * "path". With "scale_type" "crop" the picture is cut to the shape of "max_width" x "max_height"
 * (pixels) around its middle and made no larger than that; the path is then that of the cut copy
 * in the app's cache.
 */
public class LoadImagesFromSDCardActivity1 extends BaseActivity3 {

    private static final String TAG = "LoadImagesFromSDCard";
    private static final int REQUEST_READ_PERMISSION = 0x5401;

    private GridView gridView;
    private TextView emptyView;
    private PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.FrameLayout page = new android.widget.FrameLayout(this);
        gridView = new GridView(this);
        gridView.setNumColumns(3);
        int gap = DensityUtil.dp2px(getResources(), 2);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        page.addView(gridView);
        emptyView = new TextView(this);
        emptyView.setText("没有找到图片");
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        page.addView(emptyView);
        setContentView(page);
        setHeadTitle("选择图片");
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(adapter.getItem(position));
            }
        });
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
        } else {
            loadPictures();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPictures();
            } else {
                CustomToast.showToast("没有读取图片的权限");
                finish();
            }
        }
    }

    private void loadPictures() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Only the file path column is read, newest modification first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Rows whose file no longer exists are skipped.
                    if (path != null && new File(path).exists()) {
                        paths.add(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "reading pictures failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Clearing first keeps a second call from listing the pictures twice.
        adapter.clear();
        adapter.appendItems(paths);
        emptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void choose(String path) {
        String result = path;
        if ("crop".equals(getIntent().getStringExtra("scale_type"))) {
            int maxWidth = getIntent().getIntExtra("max_width", 0);
            int maxHeight = getIntent().getIntExtra("max_height", 0);
            // If either size is missing or zero, the picked path is returned uncropped.
            if (maxWidth > 0 && maxHeight > 0) {
                result = crop(path, maxWidth, maxHeight);
            }
        }
        // Only crop can yield null here.
        if (result == null) {
            CustomToast.showToast("无法读取该图片");
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A copy of the picture cut to the shape of maxWidth x maxHeight around its middle and no
     * larger than that; null when the picture can't be read or the copy can't be written.
     */
    String crop(String path, int maxWidth, int maxHeight) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        // With max 400 x 300 the shape is 1.333. A 1000 x 1000 source gives cutHeight 750, which
        // fits, so 1000 x 750 is cut at (0, 125). A 1200 x 600 source gives 900, which is too
        // tall, so the cut becomes 800 x 600 at (200, 0).
        float shape = maxWidth / (float) maxHeight;
        int width = source.getWidth();
        int height = source.getHeight();
        int cutWidth = width;
        int cutHeight = Math.round(width / shape);
        if (cutHeight > height) {
            cutHeight = height;
            cutWidth = Math.round(height * shape);
        }
        Bitmap cut = Bitmap.createBitmap(source, (width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth,
                cutHeight);
        // Only the width is compared, since the cut already has the target shape. The 800 x 600
        // cut above is scaled down to 400 x 300; a cut narrower than maxWidth keeps its size.
        if (cutWidth > maxWidth) {
            cut = Bitmap.createScaledBitmap(cut, maxWidth, maxHeight, true);
        }
        // The timestamp gives each pick its own file in the cache folder.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The copy is written as JPEG at quality 90.
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "writing picture failed", e);
            return null;
        } finally {
            // The finally block still runs after the return in the try, so a failed close does not
            // change the returned path.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private class PictureAdapter extends BaseItemAdapter<String> {

        @Override
        protected View createItemView(Context context) {
            ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The side is a third of the screen width with the spacing ignored, for example 360 px
            // on a 1080 px screen.
            int side = getResources().getDisplayMetrics().widthPixels / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(side, side));
            return view;
        }

        @Override
        protected void bindItemView(int position, View view) {
            ImageLoader.loadImage(view.getContext(), "file://" + getItem(position), (ImageView) view);
        }
    }
}
