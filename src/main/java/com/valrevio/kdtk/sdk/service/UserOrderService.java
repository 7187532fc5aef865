/*
 * Builds client requests for the ordering and payment endpoints and hands each one to the shared
 * RPC engine inherited from BaseRPCService. Every request method packs its arguments into a
 * parameter map or a DTO. It then calls either callPRC with a BaseNetCallBack or
 * callPRCWithHandler with an INetDataHandler, and returns nothing, so answers arrive only through
 * the callback or handler. The INTERFACE_* paths start relative and become complete only after
 * initOther prepends serviceName, so the methods using them need initOther to have run first. The
 * slash-prefixed paths are used as written. makeAddress is a static helper with no network use
 * that flattens an AddressDTO into one line.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.AccountJourDTO;
import com.yt.ytdeep.client.dto.AccountVal;
import com.yt.ytdeep.client.dto.AddressDTO;
import com.yt.ytdeep.client.dto.BuyResultDTO;
import com.yt.ytdeep.client.dto.ChargeDTO;
import com.yt.ytdeep.client.dto.CourseVipPriceDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.OrderDescription;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.model.BuyResult;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-instance state of its own; the path fields are static and shared by every instance.
 */
public class UserOrderService extends BaseRPCService {

    /**
     * Relative until initOther prepends serviceName; a request made before that carries the bare
     * name such as "balance.do".
     */
    public static String INTERFACE_BALANCE = "balance.do";
    public static String INTERFACE_CHARGEURL = "getchargeurl.do";
    public static String INTERFACE_BUYVIP = "buyvip.do";
    public static String INTERFACE_ISBUY = "isbuy.do";
    public static String INTERFACE_ISBUY_V2 = "isbuy/v2.do";
    public static String INTERFACE_BUYPAPER = "buypaper.do";
    public static String INTERFACE_CREATE = "create.do";
    public static String INTERFACE_PAY = "pay.do";
    public static String INTERFACE_LIST = "list.do";
    /**
     * Unlike the INTERFACE_* fields, this path and the ones below are already absolute, and
     * initOther leaves them as they are.
     */
    public static String DETAIL = "/userorderservice/detail.do";
    /**
     * 购买冲刺
     */
    public static String BUYCR = "/userorderservice/buycr.do";
    /**
     * 购买电子书
     */
    public static String BUYBOOK = "/userorderservice/buybook.do";
    /**
     * 获取购买电子书支付链接
     */
    public static String GETBUYBOOKURL = "/userorderservice/getbuybookurl.do";
    /**
     * 获取购买冲刺的地址链接
     */
    public static String GETBUYCRURL = "/userorderservice/getbuycrurl.do";
    /**
     * 流水记录
     */
    public static String JOURLIST = "/userorderservice/jourlist.do";
    public static String ACCOUNTVALS = "/userorderservice/accountvals.do";
    /**
     * 获取购买点读的链接
     */
    public static String BUY_CLICK_READ_URL = "/userorderservice/getbuyclickreadurl.do";
    /**
     * 购买点读
     */
    public static String BUY_CLICK_READ = "/userorderservice/buyclickread.do";
    /**
     * 购买
     */
    public static String BUY = "/userorderservice/buy/v2.do";
    /**
     * 获取充值链接并购买
     */
    public static String GET_CHARGEURL_AND_BUY = "/userorderservice/getchargeurlandbuy/v2.do";
    /**
     * 购买详情
     */
    public static String BUY_DETAIL = "/userorderservice/buydetail.do";

    public static String BUYED_LESSONS = "/userorderservice/buyedlessons.do";
    /**
     * 我的订单
     */
    public static String MY_ORDER_LIST = "/userorderservice/myorderlist.do";
    /**
     * 确认收货
     */
    public static String CONFIRM_ORDER = "/userorderservice/confirmorder.do";

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        if (pathsPrefixed) {
            return;
        }
        // The flag is set before the rewrite, so a second call returns at once; without it, with a
        // serviceName of "order/", the value "order/balance.do" would become
        // "order/order/balance.do".
        pathsPrefixed = true;
        // Plain concatenation with no separator added, so serviceName must end with the separator.
        INTERFACE_BALANCE = serviceName + INTERFACE_BALANCE;
        INTERFACE_CHARGEURL = serviceName + INTERFACE_CHARGEURL;
        INTERFACE_BUYVIP = serviceName + INTERFACE_BUYVIP;
        INTERFACE_ISBUY = serviceName + INTERFACE_ISBUY;
        INTERFACE_ISBUY_V2 = serviceName + INTERFACE_ISBUY_V2;
        INTERFACE_BUYPAPER = serviceName + INTERFACE_BUYPAPER;
        INTERFACE_CREATE = serviceName + INTERFACE_CREATE;
        INTERFACE_PAY = serviceName + INTERFACE_PAY;
        // Only these nine relative fields are rewritten; DETAIL and the other absolute paths are
        // skipped.
        INTERFACE_LIST = serviceName + INTERFACE_LIST;
    }

    /**
     * Sets nothing itself; engine must be available through BaseRPCService before any request
     * method runs, since each one dereferences it.
     */
    public UserOrderService() {

    }

    public UserOrderService(RPCEngine engine) {
        super(engine);
    }

    /**
     * Both balance overloads reach the same endpoint with no parameters; this one goes through
     * callPRC and a callback, the next through callPRCWithHandler.
     */
    public void balance(BaseNetCallBack<BaseType> callback) {
        engine.callPRC(INTERFACE_BALANCE, null, false, null, callback);
    }

    public void balance(INetDataHandler<BaseType> result) {
        engine.callPRCWithHandler(INTERFACE_BALANCE, false, null, result);
    }

    /**
     * The id is turned into text by concatenation, so a null vipPriceId is sent as the string
     * "null".
     */
    public void buyVip(Long vipPriceId, BaseNetCallBack<BaseType> callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", "" + vipPriceId);
        engine.callPRC(INTERFACE_BUYVIP, param, false, null, callback);
    }

    /**
     * Unlike the callback overload, this sends the id inside a CourseVipPriceDTO rather than in a
     * map.
     */
    public void buyVip(Long vipPriceId, INetDataHandler<BaseType> result) {
        CourseVipPriceDTO dto = new CourseVipPriceDTO();
        dto.setId(vipPriceId);
        engine.callPRCWithHandler(INTERFACE_BUYVIP, false, dto, result);
    }

    /**
     * Uses the first endpoint with a fixed type; isBuyV2 takes the type from its caller instead.
     */
    public void isBuy(Long paperId, BaseNetCallBack<BaseType> callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", "" + paperId);
        // 真题的类型是1
        param.put("type", "1");
        engine.callPRC(INTERFACE_ISBUY, param, false, null, callback);
    }

    /**
     * Takes userId from the signed-in user held by UserManager and always passes false for
     * caching.
     */
    public void isBuyV2(String bizId, Integer bizType, INetDataHandler<BuyResultDTO> result) {
        Long userId = UserManager.getInstance().getUserId();
        isBuyV2(userId, bizId, bizType ,false, result);
    }

    /**
     * Every value is turned into text, so a null userId or bizType is sent as "null".
     */
    public void isBuyV2(Long userId, String bizId, Integer bizType, boolean isCache, INetDataHandler<BuyResultDTO> result) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", ""+userId);
        param.put("id", "" + bizId);
        // 业务类型
        param.put("type", bizType + "");
        // isCache fills the engine's boolean argument, which the other methods here set to false,
        // except accountVals, which sets it to true.
        engine.callPRCWithHandler(INTERFACE_ISBUY_V2, isCache, param, result);
    }

    /**
     * The id already arrives as a string and is put in unchanged, null included.
     */
    public void buyPaper(String paperId, BaseNetCallBack<BaseType> callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", paperId);
        engine.callPRC(INTERFACE_BUYPAPER, param, false, null, callback);
    }

    /**
     * Both overloads send the amount as decimal text; for example, 500 becomes "500".
     */
    public void getchargeurl(Long amount, BaseNetCallBack<BaseType> callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("amount", "" + amount);
        engine.callPRC(INTERFACE_CHARGEURL, param, false, null, callback);
    }

    public void getchargeurl(Long amount, INetDataHandler<BaseType> result) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("amount", "" + amount);
        engine.callPRCWithHandler(INTERFACE_CHARGEURL, false, param, result);
    }

    /**
     * The primitive goodsId and buyNum are boxed into the map. The five-argument
     * callPRCWithHandler form is used, with null in its fourth position.
     */
    public void create(long goodsId, long buyNum, String realName, String mobile, String address, String postCode, INetDataHandler<UserOrderDTO> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId", goodsId);
        params.put("buyNum", buyNum);
        params.put("realName", realName);
        params.put("mobile", mobile);
        params.put("address", address);
        params.put("postCode", postCode);
        engine.callPRCWithHandler(INTERFACE_CREATE, false, params, null, result);
    }

    /**
     * orderId and remark go into the map as their own types rather than as text.
     */
    public void pay(Long orderId, String remark, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("remark", remark);
        engine.callPRCWithHandler(INTERFACE_PAY, false, params, result);
    }

    /**
     * Sends only paging and no status, which is the one thing that separates it from history.
     */
    public void list(int currentPage, int pageSize, INetDataHandler<List<UserOrderDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_LIST, false, params, result);
    }

    /**
     * Same endpoint as list, with the status fixed to UserOrderDTO.USERORDER_STATUS_SUCCESS.
     */
    public void history(int currentPage, int pageSize, INetDataHandler<List<UserOrderDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("status", UserOrderDTO.USERORDER_STATUS_SUCCESS);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_LIST, false, params, result);
    }

    public void buycr(long id, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        engine.callPRCWithHandler(BUYCR, false, params, result);
    }

    public void buyBook(long id, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        engine.callPRCWithHandler(BUYBOOK, false, params, result);
    }

    /**
     * The id is keyed bookId here, while buyBook sends the same kind of id under the key id.
     */
    public void getBuyBookUrl(long id, long amount, INetDataHandler<ChargeDTO> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        //电子书的id
        params.put("bookId", id);
        params.put("amount", amount);
        engine.callPRCWithHandler(GETBUYBOOKURL, false, params, result);
    }

    /**
     * The id is keyed crId, and the answer is read as BaseType, not as ChargeDTO as in
     * getBuyBookUrl.
     */
    public void getBuyCrUrl(long id, long amount, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        //冲刺编号
        params.put("crId",id);
        params.put("amount", amount);
        engine.callPRCWithHandler(GETBUYCRURL, false, params, result);
    }

    /**
     * Asks for page 0 with a page size of 999 in a single request; entries beyond that size are
     * not fetched by this method.
     */
    public void jourList(INetDataHandler<List<AccountJourDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", 0);
        params.put("pageSize", 999);
        engine.callPRCWithHandler(JOURLIST, false, params, result);
    }

    public void accountVals(INetDataHandler<AccountVal> result) {
        // Sends no parameters and passes true as the engine's boolean argument, unlike the fixed
        // false used by the other methods here.
        engine.callPRCWithHandler(ACCOUNTVALS, true, null, result);
    }

    /**
     * clickreadid is a boxed Long here but a primitive long in buyClickReadUrl, so only this
     * method can send a null id.
     */
    public void buyClickRead(Long clickreadid, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("clickreadid", clickreadid);
        engine.callPRCWithHandler(BUY_CLICK_READ, false, params, result);
    }

    public void buyClickReadUrl(long clickreadid, long amount, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("clickreadid", clickreadid);
        params.put("amount", amount);
        engine.callPRCWithHandler(BUY_CLICK_READ_URL, false, params, result);
    }

    /**
     * Null couponId or deductAmount are still put into the map as null values, and channel goes
     * under the key srcChannel.
     */
    public void buy(String bizId, Integer bizType, Long couponId,
                    Integer deductAmount, String channel, INetDataHandler<BuyResult> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        params.put("couponId", couponId);
        params.put("deductAmount", deductAmount);
        params.put("srcChannel",channel);
        engine.callPRCWithHandler(BUY, false, params, result);
    }

    /**
     * The result handler comes before chargePayType, while every other method here takes its
     * handler last, so callers must order the arguments to match. Beyond the keys of buy, it adds
     * chargeAmount and chargePayType.
     */
    public void getchargeurlandbuy(String bizId, Integer bizType, String channel,
                                   Integer chargeAmount, Long couponId, Integer deductAmount, INetDataHandler<ChargeDTO> result, Integer chargePayType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        params.put("chargeAmount", chargeAmount);
        params.put("couponId", couponId);
        params.put("deductAmount", deductAmount);
        params.put("chargePayType", chargePayType);
        params.put("srcChannel", channel);

        engine.callPRCWithHandler(GET_CHARGEURL_AND_BUY, false, params, result);
    }

    /**
     * bizType is a primitive int here, so unlike in buy it cannot be null.
     */
    public void buyDetail(String bizId, int bizType, INetDataHandler<OrderDescription> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        engine.callPRCWithHandler(BUY_DETAIL, false, params, result);
    }

    public void getBuyedLessons(INetDataHandler<List<LessonDTO>> result) {
        engine.callPRCWithHandler(BUYED_LESSONS, false, null, result);
    }

    /**
     * The signed-in user's orders, newest first. The answer is read as a list of orders whatever
     * the handler's declared type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void getMyOrderList(INetDataHandler handler) {
        // The anonymous TypeReference subclass keeps the generic List<UserOrderDTO> at runtime,
        // which a plain class literal cannot express.
        Type type = new TypeReference<List<UserOrderDTO>>() {
        }.getType();
        // No parameters are sent; the wrapping BaseNetCallBack, not the raw handler, carries the
        // Type used to read the answer.
        engine.callPRC(MY_ORDER_LIST, null, false, null, new BaseNetCallBack<List<UserOrderDTO>>(handler, type));
    }

    /**
     * Confirms that the goods of an order were received.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void confirmOrder(Long orderId, INetDataHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        // A plain BaseType.class is enough here because no generic type has to be kept.
        engine.callPRC(CONFIRM_ORDER, params, false, null, new BaseNetCallBack<BaseType>(handler, BaseType.class));
    }

    /**
     * An address written out in one line: province, city, district and street, the parts left
     * out that are not given (a city that repeats its province, as Beijing's does, once).
     */
    public static String makeAddress(AddressDTO address) {
        // A null address yields an empty string rather than an exception.
        if (address == null) {
            return "";
        }
        StringBuilder line = new StringBuilder();
        String[] parts = {address.getProvince(), address.getCity(), address.getDistrict(), address.getStreet()};
        String last = null;
        // Parts are joined with no separator: province "Beijing", city " Beijing ", district
        // "Chaoyang" and a null street give "BeijingChaoyang".
        for (String part : parts) {
            // A blank or null part is skipped without resetting last, so a repeat separated from
            // its match by a blank part is still dropped.
            if (part == null || part.trim().length() == 0) {
                continue;
            }
            String trimmed = part.trim();
            // Only a part equal to the one just before it is dropped; a repeat further back, such
            // as the province again as the street, is kept.
            if (!trimmed.equals(last)) {
                line.append(trimmed);
            }
            // last is updated even when the part was dropped, so three equal parts in a row print
            // once.
            last = trimmed;
        }
        return line.toString();
    }

}
