package com.valrevio.kdtk.event;

/**
 * Posted when an order (a purchase, or a bound study card) changed. bizType is the kind of thing
 * ordered (UserOrderDTO order types), state 1 means completed, bizId is the ordered item.
 */
public class OrderEvent {

    private int bizType;
    private int state;
    private Long bizId;

    public OrderEvent(int bizType, int state, Long bizId) {
        this.bizType = bizType;
        this.state = state;
        this.bizId = bizId;
    }

    public int getBizType() {
        return bizType;
    }

    public int getState() {
        return state;
    }

    public Long getBizId() {
        return bizId;
    }
}
