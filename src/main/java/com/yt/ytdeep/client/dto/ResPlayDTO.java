/*
 * Carries the result of resolving a playable resource: media type, resource id, the URL to fetch,
 * an optional transfer limit, the public host name and a boolean flag for a DNS-related check. All
 * fields are boxed types and start as null, and the accessors only store and return them.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

public class ResPlayDTO extends BaseDTO implements Serializable {
    private static final long serialVersionUID = -689729247828810280L;
    /******媒体类型************/
    private Integer mediaType;
    /******卷ID************/
    private Long resId;
    /******视频播放地址************/
    private String url;
    /******限速（字节/秒）************/
    private Integer rateLimit;
    /*oos外网域名*/
    private String host;
    /*是否校验cloudfront*/
    private Boolean httpDns;

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Measured in bytes per second, and null when none was set. For example, 524288 allows 512 KiB
     * each second.
     */
    public Integer getRateLimit() {
        return rateLimit;
    }

    public void setRateLimit(Integer rateLimit) {
        this.rateLimit = rateLimit;
    }

    public Boolean getHttpDns() {
        return httpDns;
    }

    public void setHttpDns(Boolean httpDns) {
        this.httpDns = httpDns;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
