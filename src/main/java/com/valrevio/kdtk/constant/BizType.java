package com.valrevio.kdtk.constant;

import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * What an order (or a study card bound) is for, as OrderEvent carries it; the same numbers as
 * the server's order types (UserOrderDTO.USERORDER_ORDERTYPE_BUY_*).
 */
public final class BizType {

    /** A book. */
    public static final int BOOK = UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK;
    /** A lesson. */
    public static final int LESSON = UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON;

    private BizType() {
    }
}
