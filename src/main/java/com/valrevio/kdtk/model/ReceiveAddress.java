package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.AddressDTO;

/**
 * Where the goods of an order go: the receiver's name, phone and delivery address, handed between
 * the order screens as an extra.
 */
public class ReceiveAddress extends AddressDTO {

    private static final long serialVersionUID = 1L;
}
