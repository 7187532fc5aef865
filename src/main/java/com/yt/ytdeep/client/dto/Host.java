/*
 * A serializable bean that extends BaseDTO and holds three string fields, each with a plain getter
 * and setter, with no logic of its own.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

public class Host extends BaseDTO implements Serializable {
    private String zzm;
    private String lfs;
    private String kdtk;

    public String getZzm() {
        return zzm;
    }

    public void setZzm(String zzm) {
        this.zzm = zzm;
    }

    public String getLfs() {
        return lfs;
    }

    public void setLfs(String lfs) {
        this.lfs = lfs;
    }

    public String getKdtk() {
        return kdtk;
    }

    public void setKdtk(String kdtk) {
        this.kdtk = kdtk;
    }
}
