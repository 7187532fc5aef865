package com.valrevio.kdtk.event;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * Posted when a resource was opened for reading.
 */
public class ResourceOpenEvent {

    public ResourceDTO resource;
}
