/*
 * Shows a swipeable full-screen gallery of the images passed in the launching intent under
 * "img_params", with a "n/total" title and a top bar that slides in and out with each page's mask
 * state. readParams builds the image list, the start index and a QrDecoder first, and setupViews
 * then attaches a PhotoPagerAdapter whose pages are PhotoView instances tagged with their
 * position. Long-pressing a page loads its thumbnail as a bitmap and tries to decode a QR code
 * from it, then adds or removes the decode entry in one shared OptionDialog. Picking an entry
 * either opens the decoded text or saves the image, and the save result comes back through
 * saveImage.
 */
package com.valrevio.kdtk.image;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.Result;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.qr.QrCodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageScanActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, QrDecoder.SaveCallback, PhotoViewAttacher.OnPhotoTapListener {
    private static final String TAG = ImageScanActivity.class.getSimpleName();
    /**
     * Result of the most recent long-press decode; decodeQrCode reads it, so it always belongs to
     * the last image that was long-pressed.
     */
    private Result qrResult;
    private QrDecoder qrDecoder;
    private ImageParamHelper paramHelper;
    private boolean clickClose;
    /**
     * Start page taken from the params; stays 0 when the intent carries no params.
     */
    private int currentIndex;
    private TextView titleView;
    private PhotoPagerAdapter pagerAdapter;
    private HackyViewPager viewPager;
    private View topBar;
    /**
     * Null when the intent has no params; the adapter count is then 0 and updateTitle leaves the
     * title unchanged.
     */
    private List<ImageItem> images;

    private DiagnosisHelper diagnosisReporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViews, because the adapter count, start page and title all read
        // images and currentIndex.
        readParams();
        setupViews();
    }

    private void readParams() {
        // If the extra is absent, every field set below keeps its default, including a null
        // qrDecoder.
        ImageParams imageParams = (ImageParams) getIntent().getSerializableExtra("img_params");
        if (imageParams != null) {
            paramHelper = new ImageParamHelper();
            currentIndex = paramHelper.getIndex(imageParams);
            clickClose = paramHelper.getClickClose(imageParams);
            images = paramHelper.parse(imageParams);
            qrDecoder = new QrDecoder();
            qrDecoder.setCallback(this);
            // Runs after paramHelper is assigned, because reportResource reads it.
            reportResource(imageParams);
        }
    }

    private void setupViews() {
        setContentView(R.layout.activity_view_image);
        topBar = findViewById(R.id.bar_top);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        titleView = (TextView) findViewById(R.id.title);

        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // 切换监听
        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(currentIndex);
        // Sets the title for the start page directly; for example, currentIndex 2 with 5 images
        // shows "3/5".
        updateTitle(currentIndex);
        viewPager.setLocked(false);
    }

    private void reportResource(ImageParams params) {
        ResourceDTO resourceDTO = paramHelper.getResourceDTO(params);
        if (resourceDTO != null) {
            diagnosisReporter = new DiagnosisHelper();
            // Concatenating with "" turns a null content into the string "null" rather than
            // passing null.
            diagnosisReporter.setResourceDTO(resourceDTO, "" + resourceDTO.getContent());
            ResourceEvent event = new ResourceEvent();
            event.resource = resourceDTO;
            EventBus.postEvent(event);
        }
    }

    /**
     * 获取当前缩略图URL
     */
    private String currentThumbnailUrl() {
        int index = viewPager.getCurrentItem();
        // Returns null when there are no images, so saveImageToGallery does nothing.
        return images != null ? images.get(index).getThumbnailUrl() : null;
    }

    private OptionDialog optionDialog;
    private OnOptionListener optionListener = new OnOptionListener() {
        @Override
        public void onOption(int index) {
            // Matches on the option text rather than the index, because the decode entry is
            // inserted at index 1 and removed again, so index 1 can mean either decode or cancel.
            ArrayList<String> list = optionDialog.getOptions();
            String text = list.get(index);
            if (getString(R.string.decode_qrcode).equals(text)) {
                decodeQrCode();
                return;
            }
            // Any other text, such as cancel, takes no action here.
            if (getString(R.string.save_gallery).equals(text)) {
                saveImageToGallery();
            }
        }
    };

    private void showOptionsDialog() {
        // This list is used only when the dialog is first created; later calls reuse the dialog
        // and whatever options it currently holds.
        ArrayList<String> options = new ArrayList<String>();
        options.add(getString(R.string.save_gallery));
        options.add(getString(R.string.cancel));

        if (optionDialog == null) {
            optionDialog = new OptionDialog(this);
            optionDialog.setOptions(options);
            optionDialog.addOnOptionListener(optionListener);
        }
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    private void decodeQrCode() {
        if (qrResult != null) {
            String text = qrResult.getText();
            if (!TextUtils.isEmpty(text)) {
                // Runs only when the last decode produced non-empty text.
                QrCodeUtils.startResultActivityByQRCode(this, null, text, false, false, false);
            }
        }
    }

    private void saveImageToGallery() {
        String url = currentThumbnailUrl();
        if (!TextUtils.isEmpty(url)) {
            // Saving finishes asynchronously and reports back through saveImage.
            qrDecoder.saveGallery(this, url);
        }
    }

    private void loadImageForDecode(String url) {
        ImageLoader2.loadBitmap(this, url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Showing the dialog first also creates optionDialog on the first call, so the
                // getOptions calls below never see a null dialog.
                showOptionsDialog();

                // When the bitmap is null, the options stay as the previous long-press left them.
                if (resource != null) {
                    qrResult = qrDecoder.decode(resource);
                    if (qrResult != null) {
                        ArrayList<String> options = optionDialog.getOptions();
                        if (!options.contains(getString(R.string.decode_qrcode))) {
                            // Inserted at index 1, which gives [save, decode, cancel].
                            optionDialog.addOption(1, getString(R.string.decode_qrcode));
                        }
                    } else {
                        ArrayList<String> options = optionDialog.getOptions();
                        // Removed when this image has no code, so an entry left over from an
                        // earlier image does not stay in the list.
                        if (options.contains(getString(R.string.decode_qrcode))) {
                            optionDialog.removeOption(getString(R.string.decode_qrcode));
                        }
                    }
                }
            }
        }, 128, 256);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Returns the top bar to its resting position whenever the page changes.
        topBar.setTranslationY(0);

        updateTitle(i);
        // instantiateItem tags each page with its boxed position, so the current item's boxed
        // value finds that page's view.
        View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (view != null && view instanceof PhotoView) {
            PhotoView photoView = (PhotoView) view;
            photoView.resetMaskTranslationY();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onOutsidePhotoTap() {

    }

    @Override
    public void saveImage(File file) {
        // A null file means the save failed.
        if (file != null) {
            showToast(getString(R.string.save_gallery_done));
            return;
        }
        showToast(getString(R.string.save_gallery_fail));
    }

    private void updateTitle(int currentImageIndex) {
        // The title is one-based: index 0 of 3 images shows "1/3".
        if (images != null)
            titleView.setText(currentImageIndex + 1 + "/" + images.size());
    }

    private void showToast(final String toast) {
        // Posts to the UI thread so the toast can be shown whichever thread calls showToast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast(toast);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ImageCache.getInstance().clearCache();

        if (diagnosisReporter != null) {
            // The report is persisted before its helper is released.
            diagnosisReporter.markReadyAndPersist();
            diagnosisReporter.release();
        }

        super.onDestroy();
    }

    private void hideBar(View bar) {
        // Slides the bar up by its own height; the height is read at call time, so a bar that has
        // not been laid out yet moves by 0.
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(bar, "translationY", 0, -bar.getHeight());
        hideAnim.setDuration(400);
        hideAnim.start();
    }

    private void showBar(View bar) {
        // Reverses hideBar, sliding the bar down from minus its height back to 0.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(bar, "translationY", -bar.getHeight(), 0);
        showAnim.setDuration(400);
        showAnim.start();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The URL is captured here for the long-press listener created below.
            final String url = images.get(position).getThumbnailUrl();

            PhotoView photoView = new PhotoView(ImageScanActivity.this);
            photoView.setClickClose(clickClose);
            photoView.displayImage(images.get(position));
            photoView.setOnMaskStateChangeListener(new PhotoView.OnMaskStateChangeListener() {

                @Override
                public void onMaskEnter() {
                    showBar(topBar);
                }

                @Override
                public void onMaskExit() {
                    hideBar(topBar);
                }
            });
            photoView.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    loadImageForDecode(url);
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

            // onPageSelected relies on this tag to find the page.
            photoView.setTag(position);
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof PhotoView) {
                PhotoView photoView = (PhotoView) object;
                // The page is cancelled before it is removed from the pager.
                photoView.cancel();
            }
            container.removeView((View) object);
        }
    }
}
