/*
 * Fetches the book category list in one call through the inherited engine, using a fixed path.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.BookCatDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.List;

/**
 * 〈一句话功能简述〉 图书分类服务
 * 
 * 
 */
public class BookCatService extends BaseRPCService {

    public static String LIST = "/catservice/list.do";

    public void list(INetDataHandler<List<BookCatDTO>> result) {
        // Sends no parameters and passes true as the engine flag.
        engine.callPRCWithHandler(LIST, true, null, result);
    }

}
