package com.valrevio.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.MrApplication;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.download.FileFetcher;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.AudioActivityLauncher;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.video.PlayItem;
import com.valrevio.kdtk.video.VideoPlayerLauncher;
import com.valrevio.permission.PermissionHost;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens what a code of the app stands for. A code (the text of a scanned QR code, or an address
 * "…/qr.html?crcode=CODE") is looked up with the server (crcodeservice/q) and shown on the code's
 * result page (QRResultActivity: the code's resources); a book's code opens the book's detail page
 * (the screen the application names with setBookDetailActivity); a text the server does not know
 * as a code opens the plain scan-result screen. Screens are named by class name, so this class
 * does not depend on the screens it opens.
 * <p>
 * "review" opens a code's page again rather than as a new scan: it is not put in the scan history.
 * "clearTop" goes back to a result page already open instead of stacking a new one.
 */
public class QrCodeUtils {

    static final String QR_RESULT = "com.valrevio.qr.QRResultActivity";
    static final String UNOFFICIAL_QR_CODE = "com.valrevio.kdtk.activity.UnofficialQRCodeActivity";
    static final String PDF_VIEWER = "com.valrevio.kdtk.activity.ValnevelPDFActivity";
    static final String HTML_VIEWER = "com.valrevio.kdtk.activity.HtmlViewActivity";
    static final String CLICK_READ = "com.valrevio.zzm.clickread.activity.ClickReadActivity";

    /**
     * The request code under which a code's page asks for a permission (a login, a study card);
     * see checkPermissionResult.
     */
    public static final int REQUEST_CODE_PERMISSION = 0x5152;

    /**
     * Where the scan history is kept (SharedPreferenceStoreManager, per user).
     */
    static final String KEY_SCAN_HISTORY = "QR_SCAN_HISTORY";
    static final int MAX_HISTORY = 50;

    private static Class<?> bookDetailActivity;

    /**
     * The red point of new resources on a code, by the kind of resource (ResourceDTO type).
     */
    public static final Map<Integer, String> redPointTypes = new HashMap<Integer, String>();

    static {
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_VIDEO, "QR_VIDEO");
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_SOUND, "QR_AUDIO");
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_PDF, "QR_DOC");
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_ZIP, "QR_ZIP");
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_BOOK_INTRO, "QR_INTRO");
        redPointTypes.put(ResourceDTO.RESOURCE_TYPE_CLASSROOM_INTRO, "QR_INTRO");
    }

    /**
     * Other names of this class (QRCodeHelper, QRCodeResultHelper) extend it.
     */
    protected QrCodeUtils() {
    }

    /**
     * The screen a book's code opens; it gets the book's id as "bookId".
     */
    public static void setBookDetailActivity(Class<?> activityClass) {
        bookDetailActivity = activityClass;
    }

    public static Class<?> getBookDetailActivity() {
        return bookDetailActivity;
    }

    // ---------------------------------------------------------------- codes

    /**
     * Whether the text is an address of the app's codes: one carrying a "crcode" parameter, or one
     * on the app's own host.
     */
    public static boolean isValnevelQRCode(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter("crcode"))) {
            return true;
        }
        AppConfig config = BeanManager.getBean(AppConfig.class);
        String host = config == null ? null : config.getHost();
        if (TextUtils.isEmpty(host) || uri.getHost() == null) {
            return false;
        }
        Uri appHost = Uri.parse(host);
        return uri.getHost().equalsIgnoreCase(appHost.getHost());
    }

    /**
     * The code a text stands for: the "crcode" parameter of an address "…/qr.html?crcode=CODE", or
     * else the text itself.
     */
    public static String extractCode(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.contains("crcode=")) {
            String code = Uri.parse(trimmed).getQueryParameter("crcode");
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
        }
        return trimmed;
    }

    // ---------------------------------------------------------------- result page

    public static void startResultActivityByQRCode(Context context, String qrcode, boolean isReview, boolean clearTop) {
        startResultActivityByQRCode(context, null, qrcode, isReview, clearTop, false);
    }

    /**
     * The result page of the code, which looks the code up itself.
     *
     * @param title       the page's title until the code is known (null: the default)
     * @param fromScanner the code was just scanned
     */
    public static void startResultActivityByQRCode(Context context, String title, String qrcode, boolean isReview,
                                                   boolean clearTop, boolean fromScanner) {
        String code = extractCode(qrcode);
        if (TextUtils.isEmpty(code)) {
            CustomToast.showToast("二维码内容为空");
            return;
        }
        Intent intent = resultIntent(context, title, code, isReview, clearTop);
        intent.putExtra("fromScanner", fromScanner);
        context.startActivity(intent);
    }

    /**
     * Looks the code up first and opens what it stands for: a book's code its detail page, a code
     * of the app its result page, another text the plain scan-result screen. The callback hears
     * onFail when the lookup fails (nothing is opened then).
     */
    public static void startResultActivityByQRCode(final Context context, final String title, final String qrcode,
                                                   final boolean isReview, final boolean clearTop,
                                                   final boolean fromScanner, final QRResultCallback callback) {
        final String code = extractCode(qrcode);
        if (TextUtils.isEmpty(code)) {
            CustomToast.showToast("二维码内容为空");
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        CrCodeService service = BeanManager.getBean(CrCodeService.class);
        service.queryBycrCode(code, fromScanner, new INetDataHandler<CRCodeResult>() {
            @Override
            public void bizSuccess(CRCodeResult result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
                if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_UNKDTKCODE.equals(result.getErrorCode())
                        || CRCodeResult.CRCODE_AUTH_ERROR_CODE_CRCODE_NOEXIST.equals(result.getErrorCode())
                        || result.getCrcode() == null) {
                    showUnofficialCode(context, qrcode, fromScanner);
                } else {
                    if (!isReview) {
                        saveHistory(result.getCrcode());
                    }
                    openResult(context, title, code, result, isReview, clearTop);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public boolean bizFail(RPCResult<CRCodeResult> result, NetResponse<CRCodeResult> response) {
                if (callback != null) {
                    callback.onFail();
                }
                return false;
            }
        });
    }

    /**
     * The page of a code already looked up (e.g. a section of a book's catalogue).
     */
    public static void startResultActivityByQRCode(Context context, String title, CRCodeResult result,
                                                   boolean isReview, boolean clearTop) {
        if (result == null || result.getCrcode() == null) {
            CustomToast.showToast("资源不存在");
            return;
        }
        CrCodeDTO crCode = result.getCrcode();
        String code = !TextUtils.isEmpty(crCode.getCrCode()) ? crCode.getCrCode() : String.valueOf(crCode.getId());
        openResult(context, title, code, result, isReview, clearTop);
    }

    private static void openResult(Context context, String title, String code, CRCodeResult result,
                                   boolean isReview, boolean clearTop) {
        CrCodeDTO crCode = result.getCrcode();
        if (bookDetailActivity != null && crCode != null
                && ResourceDTO.RESOURCE_TYPE_BOOK_QRCODE.equals(crCode.getType()) && crCode.getBookId() != null
                && CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(result.getErrorCode())) {
            Intent intent = new Intent(context, bookDetailActivity);
            intent.putExtra("bookId", crCode.getBookId().longValue());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        String key = "qr_result_" + System.nanoTime();
        BeanManager.addParam(key, result);
        Intent intent = resultIntent(context, title, code, isReview, clearTop);
        intent.putExtra("qrresult", key);
        context.startActivity(intent);
    }

    private static Intent resultIntent(Context context, String title, String code, boolean isReview, boolean clearTop) {
        Intent intent = new Intent();
        intent.setClassName(context, QR_RESULT);
        intent.putExtra("qrcode", code);
        intent.putExtra("review", isReview);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void showUnofficialCode(Context context, String text, boolean fromScanner) {
        Intent intent = new Intent();
        intent.setClassName(context, UNOFFICIAL_QR_CODE);
        boolean web = text != null && (text.startsWith("http://") || text.startsWith("https://"));
        // 0: an address to go to (after a warning), 1: plain text to show.
        intent.putExtra("type", web ? 0 : 1);
        intent.putExtra("fromScanner", fromScanner);
        intent.putExtra("result", text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the result is that of a permission asked for under REQUEST_CODE_PERMISSION and it
     * was granted: the caller then looks its code up again.
     */
    public static boolean checkPermissionResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE_PERMISSION && resultCode == Activity.RESULT_OK;
    }

    static final String LOGIN = "com.valrevio.zzm.activity.LoginMultiActivity";
    static final String STUDY_CARD = "com.valrevio.kdtk.activity.list.StudyCardActivity";
    static final String ORDER_DETAIL = "com.valrevio.purchase.OrderDetailActivity";

    /**
     * Whether the code's resources may be opened, given the error the server answered the code
     * with. When not, the user is told why and the screen that grants what is missing opens for a
     * result under REQUEST_CODE_PERMISSION: the login, the study card, the request for the
     * resources, or the order of the code (or of its book).
     */
    public static boolean checkPermission(PermissionHost host, CrCodeDTO crCode, Integer errorCode) {
        if (errorCode == null || CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode)) {
            return true;
        }
        Context context = host.getContext();
        if (context == null) {
            return false;
        }
        CRCodeResult error = new CRCodeResult();
        error.setErrorCode(errorCode);
        String message = error.getErrorMsg();
        if (!TextUtils.isEmpty(message)) {
            CustomToast.showToast(message);
        }
        Intent intent = new Intent();
        if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_LOGIN.equals(errorCode)) {
            intent.setClassName(context, LOGIN);
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BOOKAUTH.equals(errorCode)) {
            intent.setClassName(context, STUDY_CARD);
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_APPLY.equals(errorCode) && crCode != null) {
            intent.setClass(context, QRMenuDetailActivity.class);
            intent.setAction(QRMenuDetailActivity.ACTION_RESOURCE_APPLY);
            intent.putExtra("qrid", crCode.getId());
            intent.putExtra("qrname", crCode.getCrName());
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BUY.equals(errorCode) && crCode != null
                && crCode.getId() != null) {
            intent.setClassName(context, ORDER_DETAIL);
            intent.putExtra("bizId", crCode.getId().longValue());
            intent.putExtra("orderType", UserOrderDTO.USERORDER_ORDERTYPE_BUY_CR.intValue());
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BOOKBUY.equals(errorCode) && crCode != null
                && crCode.getBookId() != null) {
            intent.setClassName(context, ORDER_DETAIL);
            intent.putExtra("bizId", crCode.getBookId().longValue());
            intent.putExtra("orderType", UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK.intValue());
        } else {
            // Nothing the user can do about it (the code is gone, no access...).
            return false;
        }
        host.startActivityForResult(intent, REQUEST_CODE_PERMISSION);
        return false;
    }

    // ---------------------------------------------------------------- resources

    /**
     * Opens a resource the user viewed before (bookId, its section pcrId, the resource resId): the
     * section is looked up (crcodeservice/qbybookidcrid) and the resource opened from it.
     *
     * @param isReview      as for the result page
     * @param startPosition where to go on in the resource (seconds; 0: from the start)
     */
    public static void startTargetActivityByViewResource(final Context context, final Long bookId, final Long pcrId,
                                                         final Long resId, final boolean isReview,
                                                         final int startPosition) {
        CrCodeService service = BeanManager.getBean(CrCodeService.class);
        service.queryByBookIdCrId(pcrId, bookId, new INetDataHandler<CRCodeResult>() {
            @Override
            public void bizSuccess(CRCodeResult result) {
                if (result == null || result.getCrcode() == null) {
                    CustomToast.showToast("资源不存在");
                    return;
                }
                CrCodeDTO section = result.getCrcode();
                ResourceDTO target = null;
                if (section.getRess() != null) {
                    for (ResourceDTO res : section.getRess()) {
                        if (res != null && res.getId() != null && res.getId().equals(resId)) {
                            target = res;
                            break;
                        }
                    }
                }
                if (target == null || !CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(result.getErrorCode())) {
                    // The section's page tells what is missing (a login, buying the book...).
                    startResultActivityByQRCode(context, null, result, isReview, false);
                    return;
                }
                openResource(context, target, section.getId(), section.getCrName(), section.getRess(), startPosition);
            }

            @Override
            public boolean bizFail(RPCResult<CRCodeResult> result, NetResponse<CRCodeResult> response) {
                return false;
            }
        });
    }

    /**
     * Opens one resource of the section crId (named crName; list: the section's resources, or null
     * for the resource alone). Documents open in the document viewer, introductions and pages in
     * the page viewer, a click-read resource in the book's click-read screen; audio and video play
     * in their players with the section's media.
     */
    public static void displaySingleResource(Context context, ResourceDTO resource, Long crId, String crName,
                                             List<ResourceDTO> list) {
        openResource(context, resource, crId, crName, list, 0);
    }

    static void openResource(final Context context, ResourceDTO resource, Long crId, String crName,
                             List<ResourceDTO> list, int startPosition) {
        if (resource == null) {
            CustomToast.showToast("资源不存在");
            return;
        }
        if (resource.getPcrId() == null) {
            resource.setPcrId(crId);
        }
        if (TextUtils.isEmpty(resource.getPcrName())) {
            resource.setPcrName(crName);
        }
        Integer type = resource.getType();
        Intent intent = new Intent();
        if (ResourceDTO.RESOURCE_TYPE_PDF.equals(type)) {
            openDocument(context, resource);
            return;
        } else if (ResourceDTO.RESOURCE_TYPE_BOOK_CLICK_READ.equals(type) && resource.getBookId() != null) {
            intent.setClassName(context, CLICK_READ);
            intent.putExtra("bookId", resource.getBookId().longValue());
        } else if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type) || ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            openSectionMedia(context, resource, crId, crName, list);
            return;
        } else {
            intent.setClassName(context, HTML_VIEWER);
            intent.putExtra("resourceDTO", resource);
        }
        if (startPosition > 0) {
            intent.putExtra("position", startPosition);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A document opens in the document viewer from its file: the downloaded one, or else the
     * document fetched from its address into the cache first.
     */
    private static void openDocument(final Context context, final ResourceDTO resource) {
        MrApplication application = MrApplication.getInstance();
        OfflineResourceManager offline = application == null ? null : application.getOfflineResourceManager();
        ResourceTaskEntity task = offline == null || resource.getId() == null ? null
                : offline.getResourceTaskEntity(resource.getId());
        if (task != null && ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())
                && task.getLocalPath() != null && new File(task.getLocalPath()).isFile()) {
            showDocument(context, resource, new File(task.getLocalPath()));
            return;
        }
        String address = !TextUtils.isEmpty(resource.getDownUrl()) ? resource.getDownUrl() : resource.getContent();
        if (TextUtils.isEmpty(address)) {
            CustomToast.showToast("资源不存在");
            return;
        }
        File cached = new File(context.getCacheDir(), "document_" + resource.getId() + ".pdf");
        if (cached.isFile() && cached.length() > 0) {
            showDocument(context, resource, cached);
            return;
        }
        FileFetcher fetcher = new FileFetcher(address, cached.getAbsolutePath());
        fetcher.setCallback(new FileFetcher.Callback() {
            @Override
            public void onHttpSucceeded(URL srcUrl, File dstFile) {
                showDocument(context, resource, dstFile);
            }

            @Override
            public void onHttpProgress(long bytesFetched, long bytesTotal) {
            }

            @Override
            public void onHttpFailed(IOException latestException, int retried) {
                CustomToast.showToast("文档下载失败");
            }
        });
        fetcher.start();
    }

    private static void showDocument(Context context, ResourceDTO resource, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClassName(context, PDF_VIEWER);
        intent.putExtra("resourceDTO", resource);
        intent.putExtra("local_path", file.getAbsolutePath());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A section's media play in their player: videos in the video player, audio in the audio
     * player, each with the section's media of that kind (the list given, or the resource alone)
     * from the one tapped.
     */
    private static void openSectionMedia(Context context, ResourceDTO resource, Long crId, String crName,
                                         List<ResourceDTO> list) {
        List<ResourceDTO> media = new ArrayList<ResourceDTO>();
        if (list != null) {
            for (ResourceDTO other : list) {
                if (other != null && resource.getType().equals(other.getType())) {
                    media.add(other);
                }
            }
        }
        int index = media.indexOf(resource);
        if (index < 0) {
            media.clear();
            media.add(resource);
            index = 0;
        }
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(resource.getType())) {
            List<PlayItem> items = new ArrayList<PlayItem>();
            for (ResourceDTO video : media) {
                items.add(new PlayItem(video));
            }
            VideoPlayerLauncher.start(context, items, index, VideoPlayerLauncher.FROM_BOOK);
        } else {
            AudioActivityLauncher launcher = new AudioActivityLauncher(context);
            launcher.setResourcesToPlay(media);
            launcher.setItemToPlay(index);
            launcher.launch();
        }
    }

    // ---------------------------------------------------------------- history

    /**
     * Puts the code at the top of the signed-in user's scan history (kept on the device, at most
     * MAX_HISTORY codes).
     */
    public static void saveHistory(CrCodeDTO crCode) {
        if (crCode == null || (crCode.getId() == null && TextUtils.isEmpty(crCode.getCrCode()))) {
            return;
        }
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store == null) {
            return;
        }
        List<JSONObject> history = readHistory(store);
        JSONObject entry = new JSONObject();
        entry.put("id", crCode.getId());
        entry.put("crCode", crCode.getCrCode());
        entry.put("crName", crCode.getCrName());
        entry.put("type", crCode.getType());
        entry.put("time", System.currentTimeMillis());
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject old = history.get(i);
            boolean sameId = crCode.getId() != null && crCode.getId().equals(old.getLong("id"));
            boolean sameCode = crCode.getCrCode() != null && crCode.getCrCode().equals(old.getString("crCode"));
            if (sameId || sameCode) {
                history.remove(i);
            }
        }
        history.add(0, entry);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        store.putUserSetting(KEY_SCAN_HISTORY, JSON.toJSONString(history));
    }

    /**
     * The signed-in user's scan history, newest first.
     */
    public static List<CrCodeDTO> getHistory() {
        List<CrCodeDTO> codes = new ArrayList<CrCodeDTO>();
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store == null) {
            return codes;
        }
        for (JSONObject entry : readHistory(store)) {
            CrCodeDTO code = new CrCodeDTO();
            code.setId(entry.getLong("id"));
            code.setCrCode(entry.getString("crCode"));
            code.setCrName(entry.getString("crName"));
            code.setType(entry.getInteger("type"));
            codes.add(code);
        }
        return codes;
    }

    private static List<JSONObject> readHistory(SharedPreferenceStoreManager store) {
        List<JSONObject> history = new ArrayList<JSONObject>();
        String saved = store.getUserSetting(KEY_SCAN_HISTORY, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                List<JSONObject> entries = JSON.parseArray(saved, JSONObject.class);
                if (entries != null) {
                    history.addAll(entries);
                }
            } catch (RuntimeException e) {
                // An unreadable history starts afresh.
                history.clear();
            }
        }
        return history;
    }

    /**
     * What kind of code a history entry is, with its icon.
     */
    public static HistoryResourceType getHistoryResourceType(Integer type) {
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type)) {
            return HistoryResourceType.VIDEO;
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            return HistoryResourceType.AUDIO;
        } else if (ResourceDTO.RESOURCE_TYPE_PDF.equals(type)) {
            return HistoryResourceType.DOCUMENT;
        } else if (ResourceDTO.RESOURCE_TYPE_VIRTUAL_CLASSES.equals(type)) {
            return HistoryResourceType.CLASSES;
        } else if (ResourceDTO.RESOURCE_TYPE_BOOK_QRCODE.equals(type)
                || ResourceDTO.RESOURCE_TYPE_VIRTUAL_BOOK.equals(type)
                || ResourceDTO.RESOURCE_TYPE_BOOK_CLICK_READ.equals(type)) {
            return HistoryResourceType.BOOK;
        }
        return HistoryResourceType.OTHER;
    }

    public enum HistoryResourceType {
        VIDEO(R.drawable.ic_history_video),
        AUDIO(R.drawable.ic_history_audio),
        DOCUMENT(R.drawable.ic_history_doc),
        CLASSES(R.drawable.ic_history_class),
        BOOK(R.drawable.ic_history_book),
        OTHER(R.drawable.ic_history_other);

        private final int iconResId;

        HistoryResourceType(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }
}
