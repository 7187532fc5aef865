package com.valrevio.kdtk.event;

/**
 * Asks the QR scanner screen to start scanning again.
 */
public class RescanEvent {
}
