package com.valrevio.mediator.event;

/**
 * A general notice between parts of the app; type 1 asks a waiting screen or player to go on
 * (for example after the network came back).
 */
public class MediatorEvent {

    public int type;

    public MediatorEvent(int type) {
        this.type = type;
    }
}
