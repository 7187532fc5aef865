package com.valrevio.kdtk.event;

/**
 * Posted when every offline resource of one type was deleted; resType is a ResourceDTO resource
 * type.
 */
public class OfflineDeleteEvent {

    public int resType;

    public OfflineDeleteEvent(int resType) {
        this.resType = resType;
    }
}
