package com.valrevio.kdtk.event;

/**
 * Posted when the user picked another audio or video player in the advanced settings; players reload on resume.
 */
public class PlayerSwitchEvent {
}
