package com.valrevio.kdtk.event;

/**
 * Posted after a customer-service reply has marked the customer-service red point.
 */
public class CustomerServiceRedPointEvent {
}
