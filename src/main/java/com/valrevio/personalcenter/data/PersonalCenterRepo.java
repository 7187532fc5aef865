package com.valrevio.personalcenter.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.ralriro.entity.BaseType;
import com.ralriro.tool.series.SerializableTool;
import com.yt.ytdeep.client.dto.AddressDTO;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.yt.ytdeep.client.dto.CatDTO;
import com.yt.ytdeep.client.dto.ResPlayDTO;
import com.yt.ytdeep.client.dto.ResPlayRequest;
import com.yt.ytdeep.client.dto.UserCatDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.MailService;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.valrevio.kdtk.user.UserManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the personal-centre screens ask the server and keep on the device: the user's delivery
 * address (also kept locally, per user, so the form fills before the server answers), the
 * interest tags (the tag tree and the user's picks), and where a book's or a resource's files can
 * be fetched on a computer.
 * <p>
 * The handlers may be raw: each answer is read as the type the call gives back, named here.
 */
public class PersonalCenterRepo {

    static final String MY_ADDRESS = "/useraddressservice/myaddress.do";
    static final String SAVE_ADDRESS = "/useraddressservice/save.do";
    static final String CATS = "/usercatservice/cats.do";
    static final String MY_CATS = "/usercatservice/mycats.do";
    static final String SAVE_CATS = "/usercatservice/savecats.do";
    static final String RES_EXPORT_URL = "/resourceservice/exporturl.do";

    static final String PREFERENCE_NAME = "personal_center";
    static final String KEY_ADDRESS = "address_";

    private RPCEngine engine() {
        return (RPCEngine) BeanManager.getBean(RPCEngine.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> BaseNetCallBack<T> callBack(INetDataHandler handler, Type type) {
        return new BaseNetCallBack<T>((INetDataHandler<T>) handler, type);
    }

    // ---- address ----

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String addressKey() {
        return KEY_ADDRESS + UserManager.getInstance().getUserId();
    }

    /**
     * The address kept on the device for the signed-in user; null when none is kept.
     */
    public AddressDTO getLocalAddress(Context context) {
        return SerializableTool.deserialize(prefs(context).getString(addressKey(), null), AddressDTO.class);
    }

    /**
     * Keeps the address on the device for the signed-in user.
     */
    public void cacheAddress(Context context, AddressDTO address) {
        prefs(context).edit().putString(addressKey(), SerializableTool.serialize(address)).apply();
    }

    /**
     * The signed-in user's address (an AddressDTO; null when the user has none).
     */
    public void fetchAddress(INetDataHandler handler) {
        engine().callPRC(MY_ADDRESS, null, false, null, callBack(handler, AddressDTO.class));
    }

    /**
     * Stores the address as the signed-in user's (a BaseType back).
     */
    public void saveAddress(AddressDTO address, INetDataHandler handler) {
        engine().callPRC(SAVE_ADDRESS, address, false, null, callBack(handler, BaseType.class));
    }

    // ---- interest tags ----

    /**
     * The categories under pid (0: the top ones), each with its tags (a List of CatDTO back).
     */
    public void fetchCategories(int pid, INetDataHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pid", pid);
        Type type = new TypeToken<List<CatDTO>>() {
        }.getType();
        engine().callPRC(CATS, params, false, null, callBack(handler, type));
    }

    /**
     * The tags the signed-in user picked (a UserCatDTO back; null when none).
     */
    public void fetchUserCategories(INetDataHandler handler) {
        engine().callPRC(MY_CATS, null, false, null, callBack(handler, UserCatDTO.class));
    }

    /**
     * Stores the picked tags (ids joined with ","; "" for none) as the signed-in user's (a
     * BaseType back).
     */
    public void submitCategories(String catIds, INetDataHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("catIds", catIds);
        engine().callPRC(SAVE_CATS, params, false, null, callBack(handler, BaseType.class));
    }

    // ---- files on a computer ----

    /**
     * Where the resource plays (a ResPlayDTO back), e.g. a zip resource opened in a browser.
     */
    public void getResPlayInfo(Long resId, String resIdSign, INetDataHandler<ResPlayDTO> handler) {
        ResourceService service = (ResourceService) BeanManager.getBean(ResourceService.class);
        service.getTrueUrl(resId, resIdSign, ResPlayRequest.ACTION_PLAY, null, null, handler);
    }

    /**
     * The address where the resource's file can be fetched, or the reason it can't (a BaseType back).
     */
    public void getResourceExportUrl(Long bookId, Long resId, String resIdSign, INetDataHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("resId", resId);
        params.put("resIdSign", resIdSign);
        engine().callPRC(RES_EXPORT_URL, params, false, null, callBack(handler, BaseType.class));
    }

    /**
     * The address where the book's files can be fetched, or the reason they can't (a BaseType back).
     */
    @SuppressWarnings("unchecked")
    public void getBookExportUrl(Long bookId, INetDataHandler handler) {
        BookService service = (BookService) BeanManager.getBean(BookService.class);
        service.getBatchDownloadUrl(bookId, (INetDataHandler<BaseType>) handler);
    }

    /**
     * Tells the book's author what the user asks for (a BaseType back).
     */
    public void sendFeedbackToAuthor(Long bookId, String message, INetDataHandler<BaseType> handler) {
        MailService service = (MailService) BeanManager.getBean(MailService.class);
        service.add(bookId, message, BookSuggestionDTO.SUGGESTION_TYPE_DOWNLOAD, handler);
    }
}
