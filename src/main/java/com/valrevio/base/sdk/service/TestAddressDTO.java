/*
 * Data object extending BaseDTO with three string fields, provinces, appTypes and clientIds, each
 * with a getter and setter and all settable at once through the three-argument constructor.
 */
package com.valrevio.base.sdk.service;

import com.ralriro.entity.dataobject.BaseDTO;

public class TestAddressDTO extends BaseDTO {
    public TestAddressDTO() {
    }

    public String getProvinces() {
        return this.provinces;
    }

    public TestAddressDTO(String provinces, String appTypes, String clientIds) {
        this.provinces = provinces;
        this.appTypes = appTypes;
        this.clientIds = clientIds;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    /**
     * Package-private, so classes in this package can read and write it without the accessors.
     */
    String provinces;


    public String getAppTypes() {
        return this.appTypes;
    }

    public void setAppTypes(String appTypes) {
        this.appTypes = appTypes;
    }

    String appTypes;


    public String getClientIds() {
        return this.clientIds;
    }

    public void setClientIds(String clientIds) {
        this.clientIds = clientIds;
    }

    String clientIds;
}
