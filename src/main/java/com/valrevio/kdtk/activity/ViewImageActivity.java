/*
 * Full-screen swipeable viewer for images passed in the intent as remote addresses or local file
 * paths. Each page is a zoomable PhotoView. A long press stores that image's address in
 * pendingSaveUrl, loads a small bitmap of it and tries to read a barcode. It then shows an
 * OptionDialog offering save, cancel and, when a code was found, a decode option. Save downloads
 * the bytes, writes them under the public DCIM directory on a shared background thread and asks
 * the media scanner to index the file. A resourceDTO extra makes opening post a ResourceOpenEvent
 * and closing persist and release a DiagnosisHelper.
 */
package com.valrevio.kdtk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ralriro.tool.MD5Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.ThreadPoolManager;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.ResourceOpenEvent;
import com.valrevio.kdtk.util.EventPoster;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.qr.QRCodeResultHelper;
import com.valrevio.qr.YUVConverter;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnPhotoTapListener {

    private static final String TAG = "ViewImageActivity";
    /**
     * When true, tapping a photo closes the viewer.
     */
    private boolean photoTabClose;
    private ArrayList<String> titles;
    private ArrayList<String> imageUrls;
    private int currentIndex;
    private HackyViewPager viewPager;
    private TextView titleView;
    private ImagePagerAdapter pagerAdapter;
    private TextView indicationView;
    private OptionDialog optionDialog;
    /**
     * Last successful decode; openQrResult reads it when the decode option is chosen.
     */
    private Result qrResult;
    /**
     * Image address from the last long press; saveImage reads it, and a completed write or write
     * failure resets it to null.
     */
    private String pendingSaveUrl;
    private DiagnosisHelper resourceHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setupViews();
        ResourceDTO resourceDTO = (ResourceDTO) getIntent().getSerializableExtra("resourceDTO");
        if(resourceDTO != null){
            this.resourceHelper = new DiagnosisHelper();
            // String concatenation turns the content into text, giving "null" when the content is
            // null.
            this.resourceHelper.setResourceDTO(resourceDTO, ""+resourceDTO.getContent());
            
            ResourceOpenEvent event = new ResourceOpenEvent();
            event.resource = resourceDTO;
            EventPoster.postEvent(event);
        }
    }

    @SuppressLint("NewApi")
    protected void setupWindow() {
        try {
            // Background resource comes from the "background" extra, defaulting to the platform
            // light background. Any failure here, such as an unknown resource id, is caught and
            // printed so the window keeps its defaults.
            int bgres = getIntent().getIntExtra("background",
                    android.R.color.background_light);
            getWindow().setBackgroundDrawableResource(bgres);
            // On Lollipop and above the status bar is drawn transparent over the window
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
     
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
     
                // finally change the color
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void readIntentExtras() {
        photoTabClose = getIntent()
                .getBooleanExtra("photoTabClose", false);
        // Starting page, default 0; onPageSelected also uses it as the index into titles.
        currentIndex = getIntent().getIntExtra("index", 0);
        titles = getIntent().getStringArrayListExtra("titlelist");
        // Sources in order of precedence: a "srcs" array, then a "files" array, then an "imglist"
        // list. Only the first present is used, and imageUrls stays null when none is given, which
        // the adapter treats as zero pages.
        final String[] imgArray = getIntent().getStringArrayExtra("srcs");
        if (imgArray != null) {
            imageUrls = new ArrayList<String>();
            imageUrls.addAll(Arrays.asList(imgArray));
        } else {
            final String[] localFiles = getIntent()
                    .getStringArrayExtra("files");
            if (localFiles != null) {
                imageUrls = new ArrayList<String>();
                imageUrls.addAll(Arrays.asList(localFiles));
            } else {
                imageUrls = getIntent()
                        .getStringArrayListExtra("imglist");
            }
        }

    }

    private void setupViews() {
        setContentView(R.layout.activity_view_image);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        indicationView = (TextView) findViewById(R.id.indication);
        titleView = (TextView) findViewById(R.id.title);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setLocked(false);
        // Called directly so the title and counter are filled for the starting page, since
        // setCurrentItem reports no change when the index is already current, as with the default
        // 0.
        onPageSelected(currentIndex);
    }
    
    /**
     * Loads the image through ImageLoader with the extra arguments 128 and 256, then tries to
     * decode a barcode from it. The option dialog is shown as soon as the bitmap arrives, and its
     * options are adjusted after decoding.
     */
    private void decodeQrCode(String imageUrl) {
        ImageLoader.loadTarget(this, imageUrl, new SimpleTarget<Bitmap>(){

            @Override
            public void onResourceReady(Bitmap resource,
                    GlideAnimation<? super Bitmap> glideAnimation) {
                showOptionDialog();
                // If loading yields null, the dialog keeps whatever options it already had.
                if(resource != null){
                    final int width = resource.getWidth();
                    final int height = resource.getHeight();
                    int []pixels = new int[width* height];
                    resource.getPixels(pixels, 0, width, 0, 0, width, height);
                    // ZXing reads the luminance plane of the YUV420sp bytes. The crop covers the
                    // whole frame, and the final true flag reverses it horizontally.
                    byte[] data = YUVConverter.getYUV420sp(width, height, resource);
                    final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,true);
                    // HybridBinarizer turns luminance into black and white; MultiFormatReader
                    // tries every format it supports, not only QR.
                    final BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
                    final MultiFormatReader reader = new MultiFormatReader();
                    try {
                        qrResult = reader.decode(image);
                        ArrayList<String> options = optionDialog.getOptions();
                        // The decode option goes in at index 1, between save and cancel. The
                        // contains check keeps repeated long presses from adding it twice.
                        if(!options.contains(getString(R.string.decode_qrcode))){
                            optionDialog.addOption(1,getString(R.string.decode_qrcode));
                        }
                    } catch ( NotFoundException e) {
                        Logger.e(TAG, "Image is not QRCode , decode failed");
                        ArrayList<String> options = optionDialog.getOptions();
                        // When no code is found, a decode option left from an earlier image is
                        // removed, so the option only appears for an image that decoded.
                        if(options.contains(getString(R.string.decode_qrcode))){
                            optionDialog.removeOption(getString(R.string.decode_qrcode));
                        }
                    }
                }
            }
            
        },128,256);
    }

    /**
     * The dialog is built once with save and cancel and reused, so options changed by decodeQrCode
     * persist between long presses. It is shown only when not already visible, so repeated
     * callbacks do not stack dialogs.
     */
    private void showOptionDialog() {
        ArrayList<String> options = new ArrayList<String>();
        options.add(getString(R.string.save_gallery));
        options.add(getString(R.string.cancel));
        if(optionDialog == null){
            optionDialog = new OptionDialog(this);
            optionDialog.setOptions(options);
            optionDialog.addOnOptionListener(optionListener);
        }
        if(!optionDialog.isShowing()){
            optionDialog.show();
        }
    }

    private OnOptionListener optionListener = new OnOptionListener() {

        @Override
        public void onOption(int position) {
            // Options are matched by label, not position, because the decode option shifts cancel
            // from index 1 to 2; e.g. with [save, decode, cancel], position 1 opens the decoded
            // result. Cancel matches neither branch and does nothing here.
            ArrayList<String> options = optionDialog.getOptions();
            final String option = options.get(position);
            if(getString(R.string.decode_qrcode).equals(option)){
                openQrResult();
            }else if(getString(R.string.save_gallery).equals(option)){
                saveImage();
            }
        }

    };
    private void openQrResult() {
        // Only a decoded, non-empty text is handed to QRCodeResultHelper, with a null second
        // argument and all three boolean flags false.
        if (qrResult != null) {
            final String result = qrResult.getText();
            if (!TextUtils.isEmpty(result)) {
                QRCodeResultHelper.startResultActivityByQRCode(this, null, result, false,false,false);
            }
        }
    }
    private void saveImage() {
        // Does nothing until a long press has set pendingSaveUrl; the address is copied to a local
        // because the field is cleared when the save ends.
        if(!TextUtils.isEmpty(pendingSaveUrl)){
            final String saveUrl = pendingSaveUrl;
            File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            final File path = new File(picture,"valnevel");
            if(!path.exists()){
                path.mkdirs();
            }
            ImageLoader.loadByte(this, saveUrl, new SimpleTarget<byte[]>(){

                @Override
                public void onResourceReady(final byte[] data,
                        GlideAnimation<? super byte[]> glideAnimation) {
                    // The bytes are written on the shared single-thread executor, keeping file I/O
                    // off the main thread; toasts are posted back with runOnUiThread.
                    final ExecutorService executorService = ThreadPoolManager.getInstance().getSharedSingleThreadExecutorService();
                    executorService.submit(new Runnable() {
                        
                        @Override
                        public void run() {
                            try {
                                final String postfix;
                                // If the address mentions .jpg, .png or .bmp, it is cut at the
                                // first ? or #. The text from the last dot is the extension only
                                // when that dot follows the last slash; e.g. "a/b.png?x=1" gives
                                // ".png", while "a.jpg/b" falls back to ".jpg".
                                if (saveUrl.contains(".jpg") || saveUrl.contains(".png") 
                                        || saveUrl.contains(".bmp")) {
                                    final String name = saveUrl.split("[?#]")[0];
                                    final int dot = name.lastIndexOf('.');
                                    postfix = dot > name.lastIndexOf('/') ? name.substring(dot) : ".jpg";
                                }else{
                                    postfix = ".jpg";
                                }
                                final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                                // The file name is the MD5 of the full address, so saving the same
                                // address again overwrites the same file.
                                final File savedFile = new File(path,MD5Util.MD5(saveUrl) + postfix);
                                FileUtils.copyInputStreamToFile(inputStream, savedFile);
                                // The media-scan broadcast lets gallery apps index the new file.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(savedFile);
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);
                                pendingSaveUrl = null;
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        CustomToast.showToast(getString(R.string.save_gallery_done));                                        
                                    }
                                });
                            } catch (FileNotFoundException e) {
                                // FileNotFoundException is caught before IOException because it is
                                // a subclass; both paths clear pendingSaveUrl and toast a failure.
                                Logger.e(TAG, "insertImage failed , FileNotFoundException");
                                pendingSaveUrl = null;
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        CustomToast.showToast(getString(R.string.save_gallery_fail));                                        
                                    }
                                });
                            } catch (IOException e) {
                                Logger.e(TAG, "copy failed , IOException");
                                pendingSaveUrl = null;
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        CustomToast.showToast(getString(R.string.save_gallery_fail));                                        
                                    }
                                });
                            }
                        }
                    });
                    
                }

                
            }, new RequestListener(){

                @Override
                public boolean onException(Exception e, Object model,
                        Target target, boolean isFirstResource) {
                    // A download failure toasts but leaves pendingSaveUrl set, so choosing save
                    // again retries the same address; returning false keeps Glide's default
                    // failure handling.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            CustomToast.showToast(getString(R.string.save_gallery_fail));                                    
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model,
                        Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets the target's onResourceReady above receive the bytes.
                    return false;
                }
            });
        }        
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final String uri = imageUrls.get(position);
            // Each page gets a new PhotoView; ViewPager keeps only pages near the current one and
            // destroyItem removes the others.
            final PhotoView imageView = new PhotoView(container.getContext());
            if(photoTabClose){
                imageView.setOnPhotoTapListener(ViewImageActivity.this);
            }
            imageView.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // The address is stored before decoding so that choosing save acts on this
                    // page's image. Returning false leaves the long press unconsumed.
                    pendingSaveUrl = uri;
                    decodeQrCode(uri);
                    return false;
                }
            });
            ImageLoader.loadImage(ViewImageActivity.this, uri, imageView);
            container.addView(imageView, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
     * (int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
     * (int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(
     * int)
     */
    @Override
    public void onPageSelected(int position) {
        // titles is read by page position, so it needs an entry for every page index.
        if (titles != null && titleView != null) {
            titleView.setText(titles.get(position));
        }
        if (titles != null && indicationView != null) {
            // The total comes from titles, not images, so the counter appears only when titles
            // were supplied; e.g. position 0 with five titles shows "1/5".
            indicationView.setText((position + 1) + "/" + titles.size());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener#onPhotoTap(android.view.View, float, float)
     */
    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Reached only when photoTabClose caused the pages to register this listener.
        this.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener#onOutsidePhotoTap()
     */
    @Override
    public void onOutsidePhotoTap() {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set only when a resourceDTO extra was supplied; it is marked ready and persisted before
        // being released.
        if(this.resourceHelper != null){
            this.resourceHelper.markReadyAndPersist();
            this.resourceHelper.release();
        }
    }

}
