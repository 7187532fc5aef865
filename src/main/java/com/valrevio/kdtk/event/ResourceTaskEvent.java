package com.valrevio.kdtk.event;

import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;

/**
 * Posted when one resource's download task changed; the task is the parameter. It is the
 * TaskEvent that the batch download screen hears.
 */
public class ResourceTaskEvent extends TaskEvent {

    public ResourceTaskEvent(ResourceTaskEntity param) {
        super(param);
    }

    @Override
    public ResourceTaskEntity getParam() {
        return (ResourceTaskEntity) super.getParam();
    }
}
