/*
 * Carries what a web screen needs to load one HTML source (a URL, inline content, an app text
 * code, a notice id or a ResourceDTO), plus a title and a share flag, and passes it between
 * components as a Parcelable. The constructor stores the data only in the field that matches the
 * given type, so it sets at most one source field; setters can change any field afterwards.
 * writeToParcel and the private Parcel constructor must keep the same field order, because CREATOR
 * rebuilds an instance by reading the fields back in sequence.
 */
package com.valrevio.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * 用于加载html类资源的参数封装类
 */
public class WebParams implements Parcelable {

    /**
     * Selects which source field below is meant; the constructor switches on it, and a null type
     * there throws NullPointerException.
     */
    private AppConstants type;

    private String url;

    private String content;

    private String appTextCode;

    private Long noticeId;

    private ResourceDTO resourceDTO;

    private String title;

    private boolean sharable;

    public WebParams(AppConstants type, Object data) {
        this(type, data, true);
    }

    /**
     * Data whose class does not match the type is ignored and every source field stays null. For
     * example, NOTICE with an Integer 5 stores nothing, because only a Long passes the check.
     */
    public WebParams(AppConstants type, Object data, boolean sharable) {
        this.type = type;
        this.sharable = sharable;
        switch (type) {
            case URL:
                if (data instanceof String) {
                    url = (String) data;
                }
                break;
            case CONTENT:
                if (data instanceof String) {
                    content = (String) data;
                }
                break;
            case APPTEXT:
                if (data instanceof String) {
                    appTextCode = (String) data;
                }
                break;
            case NOTICE:
                if (data instanceof Long) {
                    noticeId = (Long) data;
                }
                break;
            case RESOURCEDTO:
                if (data instanceof ResourceDTO) {
                    resourceDTO = (ResourceDTO) data;
                    // For a ResourceDTO the sharable argument is overridden. Only an explicit
                    // Boolean.FALSE from getCanShare turns sharing off, so a null or TRUE value
                    // makes sharable true even when false was passed.
                    this.sharable = !Boolean.FALSE.equals(resourceDTO.getCanShare());
                }
                break;
        }
    }

    private WebParams(Parcel in) {
        type = (AppConstants) in.readValue(AppConstants.class.getClassLoader());
        url = in.readString();
        content = in.readString();
        appTextCode = in.readString();
        // Reads back the value written for noticeId, which is -1 when the id was null.
        noticeId = in.readLong();
        resourceDTO = (ResourceDTO) in.readSerializable();
        title = in.readString();
        sharable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(url);
        dest.writeString(content);
        dest.writeString(appTextCode);
        // writeLong needs a primitive, so a null id is written as -1.
        dest.writeLong(noticeId == null ? -1L : noticeId);
        dest.writeSerializable(resourceDTO);
        dest.writeString(title);
        // The boolean travels as one byte, 1 or 0, which matches the readByte() != 0 test in the
        // Parcel constructor.
        dest.writeByte((byte) (sharable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setType(AppConstants type) {
        this.type = type;
    }

    public AppConstants getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setAppTextCode(String appTextCode) {
        this.appTextCode = appTextCode;
    }

    public String getAppTextCode() {
        return appTextCode;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    public Long getNoticeId() {
        return noticeId;
    }

    public void setResourceDTO(ResourceDTO resourceDTO) {
        this.resourceDTO = resourceDTO;
    }

    public ResourceDTO getResourceDTO() {
        return resourceDTO;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean canShare() {
        return sharable;
    }

    public static final Parcelable.Creator<WebParams> CREATOR = new Parcelable.Creator<WebParams>() {
        @Override
        public WebParams createFromParcel(Parcel source) {
            return new WebParams(source);
        }

        @Override
        public WebParams[] newArray(int size) {
            return new WebParams[size];
        }
    };
}
