/*
 * Collects a bug report: version, module and developer from spinners filled by project info, a
 * title, a description and an optional image. The image is either the edited screenshot announced
 * by BugImgSavedEvent or a photo picked from the gallery, and imageFile.exists() decides whether
 * one is present. Submitting uploads that image first when no URL is held yet, stores the resized
 * URL in imageUrl, and only then builds and sends the BugDTO; without an image the DTO is sent at
 * once. The activity is on EventBus from onCreate to onDestroy.
 */
package com.valrevio.bugreporter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BugDTO;
import com.yt.ytdeep.client.dto.ProjectInfoDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Util;
import com.valrevio.base.yunstorge.StorgeProgressHandler;
import com.valrevio.base.yunstorge.StorgeResultHandler;
import com.valrevio.bugreporter.spinner.NiceSpinner;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.image.ImageParams;
import com.valrevio.kdtk.image.ImageScanActivity;
import com.valrevio.kdtk.sdk.service.BugService;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.util.UriSchemeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BugReportActivity extends BaseActivity3 {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int REQUEST_PICK_IMAGE = 0x10;

    private static final String LOG_TAG = "SubmitBug";

    private NiceSpinner versionSpinner;
    private NiceSpinner developerSpinner;
    private NiceSpinner moduleSpinner;
    private ImageView bugImageView;

    private EditText titleEdit;
    private EditText descEdit;

    /**
     * The current image; it starts as a path with no file behind it, so exists() is false until an
     * image is saved or picked.
     */
    private File imageFile;

    /**
     * The edited screenshot BugImgEditActivity saved; unlike a photo picked from the gallery, it is
     * the app's own file and is deleted once uploaded.
     */
    private File screenshotFile;

    /**
     * Parallel lists: index n of each holds the name and email of the same user, which buildBugDTO
     * relies on.
     */
    private ArrayList<String> developerNames;
    private ArrayList<String> developerEmails;

    private BugService bugService;

    private SystemService systemService;

    /**
     * Empty until an upload succeeds. Once set, a later submitBug skips the upload, so a failed
     * submission can be retried without uploading again.
     */
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        setContentView(R.layout.activity_bug_report);
        initTitle(R.string.bug_report);
        // bugService is assigned only in initData, so initData must have run by this point. On
        // failure the spinners stay empty and no assignee is set on submit.
        bugService.getProjectInfo(new INetDataHandler<ProjectInfoDTO>() {
            @Override
            public void bizSuccess(ProjectInfoDTO projectInfoDTO) {
                fillProjectInfo(projectInfoDTO);
            }

            @Override
            public boolean bizFail(RPCResult<ProjectInfoDTO> result, NetResponse<ProjectInfoDTO> response) {
                return false;
            }
        });

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // With an image present, a tap previews it in ImageScanActivity; only when none exists
        // does it open the picker, so a present image is not replaced from here.
        findViewById(R.id.iv_bug_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile.exists()) {
                    ImageParams imageParams = new ImageParams(imageFile.getAbsolutePath(), Collections.singletonList(imageFile.getAbsolutePath()));
                    Intent intent = new Intent(BugReportActivity.this, ImageScanActivity.class);
                    intent.putExtra("img_params", imageParams);
                    startActivity(intent);
                } else {
                    openImagePicker();
                }
            }
        });

        findViewById(R.id.btn_submit_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBug();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result without a data URI, leaves imageFile as it was.
        if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            // A content URI is resolved to a file path through the DATA column. A content URI with
            // no row or no path there, or a URI with any scheme other than content or file, leaves
            // imageFile unchanged, and the previous file is shown again.
            if (UriSchemeUtil.isSchemeContent(selectedImage.toString())) {
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    // Reads the first row, if there is one.
                    boolean hasRow = cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (!TextUtils.isEmpty(picturePath)) {
                        // A gallery photo replaces imageFile but not screenshotFile, so it is kept
                        // after upload.
                        imageFile = new File(picturePath);
                    }
                }
            } else if (UriSchemeUtil.isSchemeFile(selectedImage.toString())) {
                imageFile = new File(selectedImage.getPath());
            }
            Glide.with(this).load(imageFile).into(bugImageView);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        versionSpinner = (NiceSpinner) findViewById(R.id.nice_spinner_versions);
        developerSpinner = (NiceSpinner) findViewById(R.id.nice_spinner_developers);
        moduleSpinner = (NiceSpinner) findViewById(R.id.nice_spinner_modules);
        bugImageView = (ImageView) findViewById(R.id.iv_bug_img);
        titleEdit = (EditText) findViewById(R.id.et_bug_title);
        descEdit = (EditText) findViewById(R.id.et_bug_desc);
    }

    /**
     * Names and emails are appended in one loop to keep them index-aligned; the lists are not
     * cleared first.
     */
    private void fillProjectInfo(ProjectInfoDTO projectInfoDTO) {
        versionSpinner.attachDataSource(projectInfoDTO.getVersionNoList());
        moduleSpinner.attachDataSource(projectInfoDTO.getModuleList());
        for (UserDTO userDTO : projectInfoDTO.getUserDTOList()) {
            developerNames.add(userDTO.getRealName());
            developerEmails.add(userDTO.getEmail());
        }
        developerSpinner.attachDataSource(developerNames);
    }

    public void onEvent(BugImgSavedEvent event) {
        // The saved screenshot becomes both the current image and the app's own file, which
        // submitBug deletes after uploading.
        imageFile = new File(event.filePath);
        screenshotFile = imageFile;
        Glide.with(this).load(new File(event.filePath)).into(bugImageView);
    }

    @Override
    protected void initData() {
        super.initData();
        bugService = BeanManager.getBean(BugService.class);
        systemService = BeanManager.getBean(SystemService.class);
        // Nothing in this class writes to this timestamped path, so while no file exists there a
        // tap opens the picker and submitBug sends no image.
        imageFile = new File(Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg");

        // Created here and filled by fillProjectInfo, so this must run before project info
        // arrives.
        developerNames = new ArrayList<String>();
        developerEmails = new ArrayList<String>();
    }

    private void openImagePicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    public void submitBug() {
        // The upload runs only when a file exists and no URL is stored yet. The bug is submitted
        // from the upload's success callback, after imageUrl is set, so buildBugDTO includes the
        // image; on upload failure nothing is submitted.
        if (imageFile.exists() && TextUtils.isEmpty(imageUrl)) {
            showLoading();
            systemService.upload(imageFile, new StorgeResultHandler() {
                        @Override
                        public void success(String path, String fileMd5) {
                            // Once uploaded, the app's own screenshot is deleted; a photo picked
                            // from the gallery is the user's and stays.
                            if (imageFile.equals(screenshotFile)) {
                                imageFile.delete();
                            }
                            // For example path "p/a.jpg" becomes
                            // "p/a.jpg?imageView2/2/w/480/h/800".
                            imageUrl = appendImageResize(480, 800, path);
                            bugService.submitBug(buildBugDTO(), new INetDataHandler<BaseType>() {
                                @Override
                                public void bizSuccess(BaseType baseType) {
                                    dismiss();
                                    CustomToast.showToast("提交成功");
                                    onBackPressed();
                                }

                                @Override
                                public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                                    dismiss();
                                    CustomToast.showToast(response.getMsg());
                                    return false;
                                }
                            });
                        }

                        @Override
                        public void fail(File file, byte[] data, String saveName, String message, String errorCode) {
                            // The image stays, so that submitting again retries the upload.
                            dismiss();
                            CustomToast.showToast(message);
                        }
                    }, new StorgeProgressHandler() {
                        @Override
                        public void progress(String saveName, double percent) {
                            // Progress is only logged.
                            Log.i(LOG_TAG, String.valueOf(percent));
                        }
                    }
            );
        } else {
            // Reached with no image, or with an image already uploaded by an earlier attempt whose
            // submission failed; imageUrl then still carries that URL.
            bugService.submitBug(buildBugDTO(), new INetDataHandler<BaseType>() {
                @Override
                public void bizSuccess(BaseType baseType) {
                    dismiss();
                    CustomToast.showToast("提交成功");
                    onBackPressed();
                }

                @Override
                public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                    dismiss();
                    CustomToast.showToast(response.getMsg());
                    return false;
                }
            });
        }
    }

    private BugDTO buildBugDTO() {
        // Reads whatever each spinner and field shows at submit time; nothing here checks for
        // empty values.
        String version = versionSpinner.getText().toString();
        String developer = developerSpinner.getText().toString();
        String module = moduleSpinner.getText().toString();
        String title = titleEdit.getText().toString();
        String desc = descEdit.getText().toString();
        BugDTO bugDTO = new BugDTO();
        // Maps the selected name to the email at the same index. Duplicate names resolve to the
        // first match; a name not in the list (no project info) leaves the assignee unset.
        int developerIndex = developerNames.indexOf(developer);
        if (developerIndex >= 0) {
            bugDTO.setIssueAssignee(developerEmails.get(developerIndex));
        }
        bugDTO.setIssueDescription(desc);
        bugDTO.setIssueTitle(title);
        bugDTO.setIssueModules(module);
        bugDTO.setIssueVersion(version);
        // The app's build number goes with each report sent from this screen.
        bugDTO.setBuild(Util.getBuildNumber(this));
        // Images is left unset when no upload has succeeded.
        if (!TextUtils.isEmpty(imageUrl)) {
            bugDTO.setImages(imageUrl);
        }
        return bugDTO;
    }

    /**
     * Fills width and height into the query appended to the URL: 480 and 800 give
     * "?imageView2/2/w/480/h/800".
     */
    private String appendImageResize(int width, int height, String str) {
        return str + String.format("?imageView2/2/w/%d/h/%d", width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no events reach the destroyed activity.
        EventBus.unregister(this);
    }
}
