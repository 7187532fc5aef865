/*
 * Calls two fixed coupon endpoints through the inherited engine: a list filtered by a valid string
 * and a check with no parameters, both reporting through an INetDataHandler.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.CouponDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponService extends BaseRPCService {

    public static String LIST = "/couponservice/list.do";
    
    public static String HAS_GOT_RED_PACKET = "/couponservice/newpersoncouponhasgiven.do";
    
    /**
     * 加载优惠券列表
     * 
     * @param valid true:可使用；false：不可使用
     * @param result
     */
    public void list(String valid, INetDataHandler<List<CouponDTO>>result) {
    	Map<String,Object>params = new HashMap<String,Object>();
    	params.put("valid", valid);
    	// Passes true as the second argument, where hasGotRedPacket passes false; valid is put in
    	// the map unchanged.
    	engine.callPRCWithHandler(LIST, true, params, result);
    }
    
    public void hasGotRedPacket(INetDataHandler<BaseType> result) {
    	engine.callPRCWithHandler(HAS_GOT_RED_PACKET, false, null, result);
    }
}
