/*
 * Lets the user attach one image to a note, taken either with the camera or from the gallery, and
 * shows it in the fragment's image view. A tap on the root view opens an option dialog. The camera
 * path checks the camera permission, creates an empty file, stores its URI in AppSettings and
 * starts the capture. The gallery path starts a pick intent instead. Both results come back
 * through onActivityResult, where DisplayUtil compresses the image and the compressed URI is kept
 * in imageUri and drawn with Glide. getPhotoUri hands that URI back as a string, and renderImage
 * restores one from a saved string.
 */
package com.valrevio.zzm.note;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.file.FileHelper;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.permission.PermissionUtil;
import com.valrevio.zzm.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class NoteImageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "NoteImageFragment";

    /**
     * Request codes passed to the activity's startActivityForResult and matched in
     * onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 102;
    private static final int REQUEST_PICK_IMAGE = 103;
    private static final String TEMP_PHOTO_FILE_NAME = "TAKE_PHOTO_TEMP.jpeg";

    private ImageView imageView;
    private Context context;
    private View rootView;
    private TextView tipView;
    /**
     * URI of the image currently shown. renderImageFromCompressedUri and renderImage set it, and
     * getPhotoUri reads it; it is null until either of them runs.
     */
    private Uri imageUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Context cached from the inflater. The dialog, Glide and compression all use it, so they
        // need onCreateView to have run first.
        context = inflater.getContext();
        rootView = inflater.inflate(R.layout.fragment_note_image, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        // The whole root view is the tap target that opens the camera or gallery dialog.
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, which leaves the current image as it is.
        if(Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO: {// 拍照获得图片
                    // The output URI is read back from AppSettings rather than from the result
                    // intent; takePhoto stored it there before starting the capture.
                    String takePhotoPath = AppSettings.getInstance().getTakePhotoPath();
                    Uri takeUri = Uri.parse(takePhotoPath);
                    compressAndRender(takeUri, new DisplayUtil.CompressCallback() {

                        @Override
                        public void onStartCompress() {
                            // Shows the placeholder and the tip while compression runs; the tip is
                            // hidden again once the compressed bitmap loads.
                            imageView.setImageResource(R.drawable.default_image_bg);
                            tipView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCompressed(Uri resultUri) {
                            // Rendering is skipped if the host activity is gone or finishing, but
                            // the cleanup below still runs.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                renderImageFromCompressedUri(resultUri);
                            }
                            //将图片删除
                            try {
                                // Once a compressed copy exists, the original camera file recorded
                                // in AppSettings is deleted. Any exception here is swallowed, so
                                // it cannot affect the image already shown.
                                if (resultUri != null && !TextUtils.isEmpty(resultUri.toString())) {
                                    AppSettings appSettings = AppSettings
                                            .getInstance();

                                    String takePhotoPth = appSettings.getTakePhotoPath();
                                    if (!TextUtils.isEmpty(takePhotoPth)) {
                                        FileHelper.deleteFile(Uri
                                                .parse(takePhotoPth).getPath());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;
                }
                case REQUEST_PICK_IMAGE: // 相册选择图片
                    // Without a result intent or its data URI there is nothing to compress, so the
                    // pick is dropped silently.
                    if (data != null && data.getData() != null) {
                        // ImageLoader2 turns the returned intent into the URI that is handed to
                        // compression.
                        Uri selectedImage = ImageLoader2.getGalleryImageUri(data, context);
                        compressAndRender(selectedImage, new DisplayUtil.CompressCallback() {

                            @Override
                            public void onStartCompress() {
                                imageView.setImageResource(R.drawable.default_image_bg);
                            }

                            @Override
                            public void onCompressed(Uri resultUri) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    renderImageFromCompressedUri(resultUri);
                                }
                                //将图片删除
                                try {
                                    if (resultUri != null && !TextUtils.isEmpty(resultUri.toString())) {
                                        AppSettings appSettings = AppSettings
                                                .getInstance();

                                        String takePhotoPth = appSettings.getTakePhotoPath();
                                        if (!TextUtils.isEmpty(takePhotoPth)) {
                                            FileHelper.deleteFile(Uri
                                                    .parse(takePhotoPth).getPath());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses any open soft keyboard before the option dialog appears.
        UiUtils.dismissKeyboard(rootView);
        showSelectDialog();
    }

    /**
     * Entry point for compressed results: it remembers the URI so getPhotoUri returns it, then
     * loads the image into the view.
     */
    public void renderImageFromCompressedUri(Uri resultUri) {
        imageUri = resultUri;
        loadImageFromUri(imageUri);
    }

    public String getPhotoUri(){
        // Returns an empty string, not null, when no image has been set.
        return  imageUri == null ? "" : imageUri.toString();
    }

    /**
     * Restores an image from a stored URI string. An empty or null string shows the add-image icon
     * but leaves imageUri unchanged, so getPhotoUri still returns any earlier value.
     */
    public void renderImage(String photoUri) {
        if (!TextUtils.isEmpty(photoUri)) {
            imageUri = Uri.parse(photoUri);
            // Loads the image as a bitmap with disk caching set to ALL. The placeholder shows
            // until onResourceReady hides the tip and sets the bitmap with adjusted bounds.
            Glide.with(context).load(imageUri.toString()).asBitmap().placeholder(R.drawable.default_image_bg).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    tipView.setVisibility(View.GONE);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(resource);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.ic_add_image);
        }
    }

    private void showSelectDialog() {
        OptionDialog optionDialog = new OptionDialog(context);
        // Option positions map to the switch below: 0 is camera, 1 is gallery, and 2 is cancel,
        // which falls to default and does nothing.
        optionDialog.setOptions(new int[]{R.string.take_photo, R.string.take_gallery_photo, R.string.cancel});
        optionDialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int position) {
                switch (position) {
                    case 0://拍照获取
                        takePhotoWithPermission();
                        break;
                    case 1://相册选择
                        pickFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
        optionDialog.show();
    }

    private void takePhotoWithPermission() {
        // On platforms without runtime permissions the camera starts directly.
        if (PermissionUtil.isRequestPermissionRunTime()) {
            if (PermissionUtil.checkPermissionGrant(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                String[] permissions = {Manifest.permission.CAMERA};
                // Request code 2 is matched in onRequestPermissionsResult; if the user denies,
                // nothing further happens.
                requestPermissions(permissions, 2);
            }
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Only a first result of PERMISSION_GRANTED starts the camera; an empty results array
            // is ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    private void takePhoto() {
        // Null when the temp file could not be created. In that case no capture starts, but the
        // event below is still logged.
        Uri outputFileUri = createTakePhotoUri();
        if (outputFileUri != null) {
            // Stored before launch because onActivityResult reads this value to find the captured
            // photo.
            AppSettings.getInstance().setTakePhotoPath(outputFileUri.toString());
            final Intent cameraIntent = new Intent();
            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            if (getActivity() != null) {
                // Started through the host activity rather than the fragment, with request code
                // 102.
                getActivity().startActivityForResult(cameraIntent,
                        REQUEST_TAKE_PHOTO);
            }
        }
        // 增加事件
        EventTracker.getInstance().addEvent(
                EventDetailDTO.ACTION_CLICK_NOTE_EDIT_IMG_CAMERA, 0l, null);
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    private void compressAndRender(Uri uri, DisplayUtil.CompressCallback compressCallback) {
        // The output name is "note_" followed by the user id; for example, user 42 gives
        // "note_42". Locale.CHINA only fixes the formatting locale.
        String photoName = String
                .format(Locale.CHINA,
                        "%s_%s",
                        "note",
                        UserManager.getInstance().getUserId() + "");
        // Passes 480 and 800 as the size arguments. DisplayUtil reports progress through the
        // callback's onStartCompress and onCompressed.
        DisplayUtil.getBitmapCompressUri(photoName, context, uri,
                480, 800, compressCallback);
    }

    private void loadImageFromUri(Uri uri){
        // A null URI is ignored and the current image stays. Unlike renderImage, this path sets no
        // placeholder.
        if (uri != null) {
            Glide.with(context).load(uri.toString()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    tipView.setVisibility(View.GONE);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * Creates the file up front so a URI can be formed for it. Returns null if FileHelper reports
     * that creation failed or throws IOException.
     */
    private Uri createTakePhotoUri() {
        try {
            File photoFile = new File(buildTempPhotoPath());
            if (FileHelper.createNewFile(photoFile)) {
                return FileHelper.getUriForFile(photoFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String buildTempPhotoPath() {
        // Builds "<note path>/<current millis>.jpeg"; for example, millis 123456 gives "<note
        // path>/123456.jpeg", so captures made at different milliseconds get different names.
        return String.format("%s/%s.jpeg",
                AudioPathUtil.getNotePath(),
                System.currentTimeMillis());
    }
}
