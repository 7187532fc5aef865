package com.valrevio.zzm.spoken.event;

/**
 * Posted when the user starts an evaluation in the spoken test; the test screen shows its
 * evaluation tips on the first one.
 */
public class SpokenEventMessage {
}
