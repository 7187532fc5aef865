package com.valrevio.zzm.event;

/**
 * Tells the login screen that the user goes on to the home tabs, so it opens them and closes.
 */
public class MainEnterEvent {
}
