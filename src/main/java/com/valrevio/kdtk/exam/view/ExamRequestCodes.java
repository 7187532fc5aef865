/*
 * Connects the synthesis answer view of the current page to its ExamItemZongheOperate and carries
 * out that view's actions: editing the text in a dialog, removing a picture, and taking a picture
 * with the camera or picking one from the album, then uploading it. controlBindViewAndOperate has
 * to run first, because it stores the view and operate that render redraws and, outside analysis,
 * installs the view's delegate. Camera and album go through startActivityForResult, and the target
 * operate and camera file wait in fields until the screen hands the result to onActivityResult.
 * Upload results are posted to the main thread and passed to the callback, or straight to the
 * operate when there is none. onDestroy drops the view, after which uploads still finish but
 * nothing is redrawn.
 */
package com.valrevio.kdtk.exam.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.yunstorge.StorgeResultHandler;
import com.valrevio.kdtk.exam.model.ZongheAnswer;
import com.valrevio.kdtk.exam.operate.ExamItemZongheOperate;
import com.valrevio.kdtk.sdk.service.SystemService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers synthesis items with a text and pictures: binds the answer view of the page in front to
 * its operate, takes the text in a dialog, takes pictures from the camera or the album (request
 * codes REQUEST_CAMERA, REQUEST_ALBUM, whose results the screen hands back to onActivityResult),
 * and uploads them (SystemService.upload). When an upload ends the callback hears the page, the
 * local path and the uploaded address (null when it failed).
 */
public class ExamRequestCodes {

    /** Taking a picture; the result brings no data, the picture is in the file handed over. */
    public static final int REQUEST_CAMERA = 1000;
    /** Picking a picture from the album. */
    public static final int REQUEST_ALBUM = 1001;

    /**
     * Whether requestCode is one of these, whose result belongs to the synthesis answer.
     */
    public static boolean isZongheRequest(int requestCode) {
        // The screen uses this to send a result to onActivityResult rather than handling it
        // itself.
        return requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM;
    }

    /**
     * Hears the end of an upload of a picture of the item at page.
     */
    public interface ImageUploadCallback {
        /**
         * page is the operate's order, fromPath is the local file, and target is null when the
         * upload failed.
         */
        void onImageUploadCallBack(int page, String fromPath, String target);
    }

    /**
     * A picture being uploaded: what to show (the local file) and how far it got.
     */
    public static class ImageUploadState {
        /**
         * Keyed by local path, with the state taken from the operate's upload-state map.
         */
        private final String target;
        private final int state;

        public ImageUploadState(String target, int state) {
            this.target = target;
            this.state = state;
        }

        public String getTarget() {
            return target;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Upload results are posted through this handler, so uploadEnded and the view work in render
     * run on the main thread whatever thread SystemService calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When no callback is set, upload results go straight into the operate through
     * updateSelection.
     */
    private ImageUploadCallback imageUploadCallback;
    /**
     * The view and operate that render draws. Each bind replaces them, and onDestroy clears the
     * view.
     */
    private ExamItemZongheView boundView;
    private ExamItemZongheOperate boundOperate;
    private boolean boundAnalysis;
    /** The file the camera writes the picture taken to. */
    private File cameraFile;
    /** The operate the picture being taken or picked is for. */
    private ExamItemZongheOperate pickingFor;
    /**
     * Set by onDestroy so that a late upload result no longer redraws.
     */
    private boolean destroyed;

    public void setImageUploadCallBack(ImageUploadCallback callback) {
        this.imageUploadCallback = callback;
    }

    /**
     * The answer view of the page in front shows the answer of operate; in analysis it only
     * shows it.
     */
    public void controlBindViewAndOperate(ExamItemZongheView view, ExamItemZongheOperate operate, boolean isAnalysis) {
        // A null view or operate leaves the previous binding in place.
        if (view == null || operate == null) {
            return;
        }
        this.boundView = view;
        this.boundOperate = operate;
        this.boundAnalysis = isAnalysis;
        render();
        // Analysis returns before setDelegate, so no edit, remove or picture action is installed
        // for this view.
        if (isAnalysis) {
            return;
        }
        // Each action captures the operate of its own page, so a dialog or picture started here
        // stays with that item even if another page is bound meanwhile.
        final ExamItemZongheOperate target = operate;
        view.setDelegate(new ExamItemZongheView.ActionDelegate() {
            @Override
            public void onTextClick(String answerContent, int location) {
                editText(target, answerContent, location);
            }

            @Override
            public void onImageClick(int index) {
                confirmRemove(target, index);
            }

            @Override
            public void onCameraClick() {
                takePicture(target);
            }

            @Override
            public void onAlbumClick() {
                pickPicture(target);
            }
        });
    }

    /**
     * Shows the bound operate's answer again.
     */
    private void render() {
        if (boundView == null || boundOperate == null) {
            return;
        }
        ZongheAnswer answer = boundOperate.getZongheAnswer();
        // A null text is shown as empty.
        boundView.refreshByEdited(answer.getText() == null ? "" : answer.getText());
        if (boundAnalysis) {
            boundView.answerAnalysisDisplay(answer);
            return;
        }
        // Views for indexes from the current picture count up to 31 past it are removed, so views
        // left over from pictures removed since the last draw disappear. With 3 pictures, indexes
        // 3 to 34 go.
        List<Integer> gone = new ArrayList<Integer>();
        for (int i = answer.getImageList().size(); i < answer.getImageList().size() + 32; i++) {
            gone.add(i);
        }
        boundView.removeImageView(gone);
        // Copies the operate's path-to-state map into ImageUploadState objects for the view.
        Map<String, ImageUploadState> states = new HashMap<String, ImageUploadState>();
        for (Map.Entry<String, Integer> each : boundOperate.getUploadStates().entrySet()) {
            states.put(each.getKey(), new ImageUploadState(each.getKey(), each.getValue()));
        }
        boundView.answerDisplay(answer, states, new ImageAnswerView.ImageViewDelegate() {
            @Override
            public void onUploadRetry(int imageIndex, String path) {
                // Only a local path, one starting with "/", is uploaded again. It is marked
                // uploading and redrawn first, so the spinner shows before the upload starts.
                if (boundOperate != null && path != null && path.startsWith("/")) {
                    boundOperate.markUploading(path);
                    render();
                    upload(boundOperate, path);
                }
            }
        });
    }

    /**
     * A view whose context isn't an Activity, or no view at all after onDestroy, gives null, and
     * every action then returns without doing anything.
     */
    private Activity activityOf(ExamItemZongheView view) {
        Context context = view == null ? null : view.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private void editText(final ExamItemZongheOperate operate, String current, int location) {
        final Activity activity = activityOf(boundView);
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setText(current == null ? "" : current);
        // The cursor is clamped into the text: location 50 in a 20-character text gives 20, and a
        // negative location gives 0.
        input.setSelection(Math.max(0, Math.min(location, input.getText().length())));
        new AlertDialog.Builder(activity)
                .setTitle("作答")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is saved only through ExerciseActivity.examItemOperate. Under
                        // any other activity it is dropped, but the view is still redrawn.
                        if (activity instanceof com.valrevio.kdtk.exam.activity.ExerciseActivity) {
                            ((com.valrevio.kdtk.exam.activity.ExerciseActivity) activity)
                                    .examItemOperate(operate, input.getText().toString(), 0);
                        }
                        render();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void confirmRemove(final ExamItemZongheOperate operate, final int index) {
        final Activity activity = activityOf(boundView);
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("删除这张图片?")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Integer> indexes = new ArrayList<Integer>();
                        indexes.add(index);
                        // The operate drops the picture first. Then every view from 0 to 63 is
                        // cleared so that render builds the shifted list from scratch.
                        operate.removeImages(indexes);
                        // The pictures after it move up: all are shown again.
                        List<Integer> all = new ArrayList<Integer>();
                        for (int i = 0; i < 64; i++) {
                            all.add(i);
                        }
                        if (boundView != null) {
                            boundView.removeImageView(all);
                        }
                        render();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void takePicture(ExamItemZongheOperate operate) {
        Activity activity = activityOf(boundView);
        if (activity == null) {
            return;
        }
        // The external cache is used when there is one, and the internal cache otherwise.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // The timestamp gives each shot its own file.
        cameraFile = new File(dir, "zonghe_" + System.currentTimeMillis() + ".jpg");
        // onActivityResult adds the picture to this operate, not to whichever one is bound when
        // the result arrives.
        pickingFor = operate;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            // A missing camera app makes startActivityForResult throw, which shows up here as a
            // toast.
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            CustomToast.showToast("无法打开相机");
        }
    }

    private void pickPicture(ExamItemZongheOperate operate) {
        Activity activity = activityOf(boundView);
        if (activity == null) {
            return;
        }
        pickingFor = operate;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (RuntimeException e) {
            CustomToast.showToast("无法打开相册");
        }
    }

    /**
     * The picture taken or picked: it joins the answer of the item it was taken for and uploads.
     */
    public void onActivityResult(Intent data, int reqCode, long paperId, int usedTime) {
        // When no operate was remembered, the bound one takes the picture. With neither, the
        // result is ignored.
        ExamItemZongheOperate operate = pickingFor != null ? pickingFor : boundOperate;
        if (operate == null) {
            return;
        }
        String path = null;
        if (reqCode == REQUEST_CAMERA) {
            // The camera returns no data, and the file exists only if the camera wrote the picture
            // into it.
            if (cameraFile != null && cameraFile.exists()) {
                path = cameraFile.getAbsolutePath();
            }
        } else if (reqCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            // Copying an album picture needs a context. After onDestroy there is no view, so the
            // picture is not taken.
            Context context = boundView != null ? boundView.getContext() : null;
            if (context != null) {
                path = copyToCache(context, data.getData());
            }
        }
        // Both fields are cleared before the path is checked, so neither a failed attempt nor a
        // successful one carries over into the next.
        pickingFor = null;
        cameraFile = null;
        if (path == null) {
            CustomToast.showToast("没有取到图片");
            return;
        }
        // The picture joins the answer, shows at once, and then uploads.
        operate.addImage(paperId, usedTime, path);
        render();
        upload(operate, path);
    }

    private String copyToCache(Context context, Uri uri) {
        // A file URI is used in place. Any other URI is copied into the cache so that the rest of
        // the code has a file path to work with.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        File file = new File(context.getCacheDir(), "zonghe_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Reading stops at the end of the stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded or failed. close ignores null and
            // any error.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private void upload(final ExamItemZongheOperate operate, final String path) {
        SystemService systemService = (SystemService) BeanManager.getBean(SystemService.class);
        systemService.upload(new File(path), new StorgeResultHandler() {
            @Override
            public void success(final String uploaded, String fileMd5) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadEnded(operate, path, uploaded);
                    }
                });
            }

            @Override
            public void fail(File file, byte[] data, String saveName, String message, String errorCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure reports a null target to uploadEnded.
                        uploadEnded(operate, path, null);
                    }
                });
            }
        }, null);
    }

    private void uploadEnded(ExamItemZongheOperate operate, String path, String target) {
        if (imageUploadCallback != null) {
            imageUploadCallback.onImageUploadCallBack(operate.getOrder(), path, target);
        } else {
            operate.updateSelection(path, target);
        }
        // Redraws only while the screen lives and this operate is still the bound one. Otherwise
        // the page on show belongs to another item.
        if (!destroyed && operate == boundOperate) {
            render();
        }
    }

    /**
     * The screen is gone: uploads still end in the answers, but no view is touched.
     */
    public void onDestroy() {
        // With the view gone, activityOf returns null and render returns early, so later actions
        // and uploads touch no view.
        destroyed = true;
        boundView = null;
    }
}
