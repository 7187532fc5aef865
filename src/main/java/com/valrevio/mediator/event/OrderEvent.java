package com.valrevio.mediator.event;

/**
 * Posted when an order changed. orderType is a UserOrderDTO order type, status 1 means paid.
 */
public class OrderEvent {

    private int orderType;
    private int status;

    public OrderEvent(int orderType, int status) {
        this.orderType = orderType;
        this.status = status;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getStatus() {
        return status;
    }
}
