/*
 * A serializable wrapper around a list of per-user net details, with a method that appends one
 * entry.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetDetailDTO implements Serializable{
    private static final long serialVersionUID = -1838205868884405697L;

    private List<UserNetDetailDTO> netDetails;

    public List<UserNetDetailDTO> getNetDetails() {
        return netDetails;
    }

    public void setNetDetails(List<UserNetDetailDTO> netDetails) {
        this.netDetails = netDetails;
    }

    public void addUserNetDetail(UserNetDetailDTO userNetDtail){
        // The list starts as null, so the first add creates it; until then getNetDetails returns
        // null.
        if(this.netDetails == null){
            this.netDetails = new ArrayList<>();
        }
        this.netDetails.add(userNetDtail);
    }
}
