package com.valrevio.mediator.event;

/**
 * Posted when the user chose to sign in again after the account was signed in on another device.
 */
public class ReloginEvent {
}
