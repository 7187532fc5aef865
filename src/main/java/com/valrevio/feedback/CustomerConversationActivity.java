/*
 * Runs a chat screen for one feedback conversation between a user and customer service. initData
 * fills the list from the local database, and a synthetic welcome message is placed first for
 * non-service roles. loadSuggestions then fetches messages newer than the highest stored id and
 * stores only those not already saved. Text goes straight to UserSuggestionService. Images go
 * through a background compression step, are uploaded through SystemService, and are then sent as
 * a message whose content is the uploaded URL. The static currentConversationId mirrors the open
 * conversation and is reset to 0 when the screen is destroyed.
 */
package com.valrevio.feedback;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Util;
import com.valrevio.base.yunstorge.StorgeProgressHandler;
import com.valrevio.base.yunstorge.StorgeResultHandler;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.feedback.adapter.SuggestionAdapter;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.file.FileUriUtil;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.LoadImagesFromSDCardActivity1;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.ConversationEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserSuggestionService;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.permission.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CustomerConversationActivity extends BaseActivity3 {
    private TextView sendButton;
    private EditText inputEdit;
    private ImageView pictureButton;
    private ListView messageList;
    private SuggestionAdapter suggestionAdapter;
    private UserSuggestionService suggestionService;
    private FeedbackHelper dbHelper;
    private Long conversationId;
    private Integer role;
    private String from;

    private SystemService systemService;
    private OptionDialog photoDialog;

    private File cameraFile;

    /**
     * Indexes 0 and 1 match the switch in onPostInit. Cancel at index 2 falls through and does
     * nothing.
     */
    private int[] dialogOptions = new int[]{R.string.take_picture, R.string.choose_album, R.string.cancel};
    /**
     * Public and static, so code outside this class can read which conversation is on screen. Set
     * in initData and after sends, and reset to 0 in onDestroy.
     */
    public static Long currentConversationId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive ConversationEvent posts. It is undone in onDestroy.
        EventBusUtil.register(this);
        setContentView(R.layout.activity_customer_conversation);
        // Relies on conversationId, suggestionService and dbHelper having been set in initData.
        loadSuggestions();
    }

    // Runs after initData(), whose adapter it uses (the base runs its listener step earlier).
    @Override
    protected void onPostInit() {
        super.onPostInit();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage();
            }
        });

        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.show();
            }
        });
        messageList.setAdapter(suggestionAdapter);
        // Jumps to the newest message when the list already has content, for example the welcome
        // tip plus any stored messages.
        if (suggestionAdapter.getCount() > 0) {
            messageList.setSelection(suggestionAdapter.getCount() - 1);
        }
        suggestionAdapter.setOnClickReUploadListener(new SuggestionAdapter.OnReUploadListener() {
            @Override
            public void onClick(final UserSuggestion model, final int position) {
                // A message that failed to upload still holds its local file path as content, so
                // that path is uploaded again.
                uploadImage(model, new File(model.getContent()), position);
            }
        });

        photoDialog.setOptions(dialogOptions);
        photoDialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int position) {
                switch (position) {
                    case 0:
                        takePicture();
                        break;
                    case 1:
                        openAlbum();
                        break;
                }
            }
        });


    }

    private void openAlbum() {
        Intent intent = new Intent(this, LoadImagesFromSDCardActivity1.class);
        intent.putExtra("scale_type", "crop");
        // The picker is limited to 60 dp converted to pixels in each direction. Request code 303
        // is matched in onActivityResult.
        intent.putExtra("max_width", DisplayUtil.dipToPixels(getResources(), 60));
        intent.putExtra("max_height", DisplayUtil.dipToPixels(getResources(), 60));
        startActivityForResult(intent, 303);
    }

    private void takePicture() {
        // Nothing happens when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (PermissionUtil.isRequestPermissionRunTime()) {
                if (PermissionUtil.checkPermissionGrant(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 请求系统提供的相机权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                } else {
                    // Reached when the runtime camera permission is already granted. If it is not,
                    // the branch above only requests it and no picture is taken in this call.
                    doTakePicture();
                }
            } else {
                doTakePicture();
            }
        }

    }

    /**
     * 执行拍照
     */
    public void doTakePicture() {
        // The output file is named by the current time in milliseconds and kept in a field, so
        // onActivityResult can find it after the camera returns.
        cameraFile = new File(Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriUtil.getUriForFile(cameraFile));
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            // Without a camera app, the stack trace is printed and nothing is sent.
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        sendButton = (TextView) findViewById(R.id.button);
        inputEdit = (EditText) findViewById(R.id.editText);
        pictureButton = (ImageView) findViewById(R.id.iv_choose_picture);
        messageList = (ListView) findViewById(R.id.listView);
        photoDialog = new OptionDialog(this);
        if (UserManager.getInstance().isVisitorNew()) {
            // Visitor accounts can send text only.
            pictureButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        suggestionService = BeanManager.getBean(UserSuggestionService.class);
        systemService = BeanManager.getBean(SystemService.class);
        dbHelper = new FeedbackHelper(this);
        // Defaults to 0 when the extra is absent. loadSuggestions skips the server fetch when the
        // id is 0.
        conversationId = getIntent().getLongExtra("conversationId", 0L);

        currentConversationId = conversationId;

        role = getIntent().getIntExtra("role", 0);
        from = getIntent().getStringExtra("from");

        suggestionAdapter = new SuggestionAdapter(this, role);

        if (!UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER.equals(role)) {
            // Any role other than customer service stores this id as the user's own conversation.
            dbHelper.saveUserConversationId(conversationId);
            //模拟客服发送,用于客服登录欢迎
            UserSuggestion welcomeTips = createSuggestion(getString(R.string.feedback_welcome_tips), UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_TEXT);
            // Marked as a service reply, so it appears as sent by support. It is added only to the
            // adapter and never saved to the database.
            welcomeTips.setReply(UserSuggestionDTO.USERSUGGESTION_REPLY_CSREPLY);
            suggestionAdapter.addSuggestion(welcomeTips);
            //用户进入反馈聊天，相当于去除小红点
            RedPointManager.getInstance().reduceRedPoint("view_customer", UserManager.getInstance().getUserId(), null);
        }

        // Stored messages follow the welcome tip in the list.
        suggestionAdapter.addSuggestionList(dbHelper.getSuggestionList(conversationId));

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitleText(getIntent().getStringExtra("title"));
        } else {
            setTitleText(getString(R.string.feedback));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 303) {
            // The album picker returns its file in the "path" extra. The position passed on is the
            // current count, which is the index the new message will take.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("path"))) {
                String path = data.getStringExtra("path");
                sendImage(path, suggestionAdapter.getCount());
            }
        } else if (requestCode == 101){
            //拍照回来
            if (cameraFile != null && cameraFile.exists()) {
                sendImage(cameraFile.getAbsolutePath(), suggestionAdapter.getCount());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentConversationId = 0L;
        EventBusUtil.unregister(this);
        dbHelper.releaseDbHelper();
    }

    private void loadSuggestions() {
        if (conversationId > 0) {
            // Asks only for messages after the highest suggestion id stored locally for this
            // conversation.
            suggestionService.getSuggestionList(conversationId, dbHelper.getMaxSuggestionId(conversationId),
                    new INetDataHandler<List<UserSuggestionDTO>>() {
                        @Override
                        public void bizSuccess(List<UserSuggestionDTO> dtos) {
                            List<UserSuggestion> models = new ArrayList<UserSuggestion>();
                            UserSuggestion model;
                            for (UserSuggestionDTO dto : dtos) {
                                model = new UserSuggestion(dto);
                                // Skips ids already in the database, so a repeated fetch cannot
                                // add duplicates.
                                if (!dbHelper.userSuggestionExists(model.getSuggestionId())) {
                                    dbHelper.addSuggestion(model);
                                    models.add(model);
                                }
                            }
                            // The new messages are appended in the reverse of the server's order.
                            // For example, a reply of ids 12, 11, 10 is added as 10, 11, 12.
                            Collections.reverse(models);
                            suggestionAdapter.addSuggestionList(models);
                            messageList.setSelection(suggestionAdapter.getCount() - 1);
                        }

                        @Override
                        public boolean bizFail(RPCResult<List<UserSuggestionDTO>> rpcResult, NetResponse<List<UserSuggestionDTO>> netResponse) {
                            return false;
                        }
                    });
        }
    }

    public void onEvent(ConversationEvent conversationEvent) {
        // Only events for the open conversation trigger a fetch. The red point is reduced for
        // every event.
        if (conversationId.equals(conversationEvent.conversationId)){
            loadSuggestions();
        }
        //开启聊天列表时，去除小红点
        RedPointManager.getInstance().reduceRedPoint("view_customer", UserManager.getInstance().getUserId(), null);
    }

    private void sendTextMessage() {
        String content = inputEdit.getText().toString();
        // Whitespace-only input is rejected, but accepted text is sent untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            CustomToast.showToast(getString(R.string.error_feedback_submit_illegal));
        } else {
            // Stays disabled until the send succeeds or fails, including through the retry after a
            // null reply.
            sendButton.setEnabled(false);
            sendSuggestion(createSuggestion(content, UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_TEXT));
        }
    }

    private void sendSuggestion(final UserSuggestion model) {
        suggestionService.sendSuggestion(model, new INetDataHandler<UserSuggestionDTO>() {
            @Override
            public void bizSuccess(UserSuggestionDTO dto) {
                dismiss();
                // A null reply resets the stored conversation to 0 and sends the message again; a
                // text message is taken from the input box. The box is cleared only on success.
                if (dto == null) {
                    CustomerConversationActivity.this.conversationId = 0L;
                    dbHelper.saveUserConversationId(CustomerConversationActivity.this.conversationId);
                    currentConversationId = conversationId;
                    if (UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG.equals(model.getContentType())) {
                        model.setConversationId(conversationId);
                        sendSuggestion(model);
                    } else {
                        sendTextMessage();
                    }
                } else {
                    sendButton.setEnabled(true);
                    UserSuggestion model = new UserSuggestion(dto);
                    suggestionAdapter.addSuggestion(model);
                    dbHelper.addSuggestion(model);
                    if (UserSuggestionDTO.USERSUGGESTION_ROLE_USER.equals(role)) {
                        // Only the user role adopts the conversation id returned by the server. A
                        // service-side session keeps the id it was opened with.
                        conversationId = dto.getConverId();
                        dbHelper.saveUserConversationId(conversationId);
                        currentConversationId = conversationId;
                    }
                    inputEdit.setText("");
                    // Every registered subscriber receives this event, including this activity's
                    // own onEvent.
                    EventBusUtil.postEvent(new ConversationEvent(0, 0L));
                }
            }

            @Override
            public boolean bizFail(RPCResult<UserSuggestionDTO> rpcResult, NetResponse<UserSuggestionDTO> netResponse) {
                // Shows the server's message and re-enables sending. The message is not added to
                // the list.
                CustomToast.showToast(netResponse.getMsg());
                sendButton.setEnabled(true);
                return false;
            }
        });
    }

    private void sendImage(String imgFilePath, final int postion) {
        // The loading dialog is closed on a compression error, on upload failure, or when
        // sendSuggestion gets a reply.
        showLoading("发送中..");
        final File imgFile = new File(imgFilePath);
        Observable.just(imgFile).map(new Func1<File, File>() {
            @Override
            public File call(File file) {
                // The "compress" prefix in the file name is checked in uploadImage to decide
                // whether the file may be deleted after upload.
                String mTmpCompressFilePath = Environment.getExternalStorageDirectory() + "/compress" + System.currentTimeMillis() + ".jpg";
                File tempFile = new File(mTmpCompressFilePath);
                try {
                    Bitmap bm;
                    bm = DisplayUtil.getSmallBitmap(file.getAbsolutePath());
                    // The bitmap is scaled down first, then rotated by the angle readPictureDegree
                    // reports, so the upload is upright.
                    int degree = DisplayUtil.readPictureDegree(file.getAbsolutePath());

                    if (degree > 0) {
                        bm = DisplayUtil.rotaingImageView(degree, bm);
                    }

                    // A name built from milliseconds normally does not exist yet. If it somehow
                    // does, that existing file is uploaded without being rewritten.
                    if (!tempFile.exists()) {
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        try {
                            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                    }
                    if (bm != null) {
                        bm.recycle();
                    }
                } catch (Exception e) {
                    // On any failure the original file is uploaded uncompressed. Its name normally
                    // lacks "compress", so it is not deleted afterward.
                    tempFile = file;
                }
                return tempFile;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<File>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable t) {
                dismiss();
            }

            @Override
            public void onNext(File file) {
                // Content starts as the local path, which createSuggestion uses to read the image
                // size.
                UserSuggestion model = createSuggestion(file.getAbsolutePath(), UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG);
                model.setUploadState(0);
                uploadImage(model, file, postion);
            }
        });
    }

    private void uploadImage(final UserSuggestion model, final File imgFile, final int postion) {
        systemService.upload(imgFile, new StorgeResultHandler() {
            @Override
            public void success(String url, String md5) {
                // isActive comes from the base class. When the screen is no longer active, the
                // upload result is dropped and nothing is sent.
                if (isActive) {
                    if (imgFile.getName().contains("compress")) {
                        // Only compressed copies are deleted. Albums and camera originals stay on
                        // disk.
                        imgFile.delete();
                    }
                    // Replacing the path with the uploaded URL makes the sent message point at the
                    // remote image.
                    model.setContent(url);
                    sendSuggestion(model);
                }
            }

            @Override
            public void fail(File file, byte[] bytes, String errorCode, String msg, String errorStatus) {
                dismiss();
                // The model is not added to the list on failure.
                CustomToast.showToast(getString(R.string.upload_feedback_img_fail_tips));
            }
        }, new StorgeProgressHandler() {
            @Override
            public void progress(String s, double progress) {
            }
        });
    }

    private UserSuggestion createSuggestion(String content, Integer contentType) {
        UserSuggestion model = new UserSuggestion();
        model.setCreateTime(new Date().getTime());
        model.setConversationId(conversationId);
        model.setContent(content);
        model.setContentType(contentType);
        if (UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG.equals(contentType)) {
            // Reads the size from content, so it only works while content is a local file path.
            // first is the width and second is the height.
            Pair<Integer, Integer> pictureSize = DisplayUtil.getImageSize(content);
            model.setImageHeight(pictureSize.second.intValue());
            model.setImageWidth(pictureSize.first.intValue());
        }
        // The reply flag follows the role: a service session marks messages as service replies,
        // and any other role marks them as user-sent.
        model.setReply(UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER.equals(role) ? UserSuggestionDTO.USERSUGGESTION_REPLY_CSREPLY : UserSuggestionDTO.USERSUGGESTION_REPLY_USERSEND);
        model.setType(UserSuggestionDTO.USERSUGGESTION_TYPE_MSG);
        if (UserSuggestionDTO.USERSUGGESTION_ROLE_USER.equals(role)) {

            // Each non-empty contact overwrites the one before it, so phone wins over email and
            // email over qq. For example, with qq and email set, only the email is kept.
            if (!TextUtils.isEmpty(dbHelper.getUserContact().get("qq"))) {
                model.setContact("qq：" + dbHelper.getUserContact().get("qq"));
            }

            if (!TextUtils.isEmpty(dbHelper.getUserContact().get("email"))) {
                model.setContact("email：" + dbHelper.getUserContact().get("email"));
            }

            if (!TextUtils.isEmpty(dbHelper.getUserContact().get("phone"))) {
                model.setContact("phone：" + dbHelper.getUserContact().get("phone"));
            }

            //额外附加与App业务独立的信息
            model.setExtendInfo(Util.createFeedbackExtendInfo() + from);

        }

        return model;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        UiUtils.dismissKeyboard(inputEdit);
    }
}
