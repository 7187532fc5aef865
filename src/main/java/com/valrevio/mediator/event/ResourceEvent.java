package com.valrevio.mediator.event;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * Posted when the user opened or played a resource, so the book catalog can show it as the last
 * one studied.
 */
public class ResourceEvent {

    public ResourceDTO resource;
}
