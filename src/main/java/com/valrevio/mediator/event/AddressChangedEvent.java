package com.valrevio.mediator.event;

import com.yt.ytdeep.client.dto.AddressDTO;

/**
 * Posted after the user's delivery address was saved.
 */
public class AddressChangedEvent {

    public AddressDTO address;

    public AddressChangedEvent(AddressDTO address) {
        this.address = address;
    }
}
