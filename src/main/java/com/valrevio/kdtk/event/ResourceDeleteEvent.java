package com.valrevio.kdtk.event;

/**
 * Posted when every offline resource of one type was deleted from a book; resourceType is a
 * ResourceDTO resource type.
 */
public class ResourceDeleteEvent {

    public int resourceType;

    public ResourceDeleteEvent(int resourceType) {
        this.resourceType = resourceType;
    }
}
