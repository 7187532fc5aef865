package com.valrevio.kdtk.event;

import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;

/**
 * Posted when one resource's download task changed; the task is the parameter.
 */
public class ResourceTaskEvent {

    private ResourceTaskEntity param;

    public ResourceTaskEvent(ResourceTaskEntity param) {
        this.param = param;
    }

    public ResourceTaskEntity getParam() {
        return param;
    }
}
