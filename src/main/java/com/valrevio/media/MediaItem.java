package com.valrevio.media;

import android.net.Uri;

import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.io.Serializable;

/**
 * One entry of a player's list: what it plays (dataUri: a downloaded file or a network address),
 * the address it was last played from (playUrl), its title and kind, the resource it stands for
 * and, for a downloaded file, its length and MD5 for the viewing log. userObject is whatever the
 * list's owner hangs on the item (the ResourceDTO for the book players).
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ItemType {
        AUDIO, VIDEO
    }

    private String title;
    private String dataUri;
    private String playUrl;
    private ItemType itemType = ItemType.AUDIO;
    private ResourceDTO resourceDTO;
    private Object userObject;
    private Long fileLength;
    private String fileMd5;

    public MediaItem() {
    }

    public MediaItem(String title, String dataUri, ItemType itemType) {
        this.title = title;
        this.dataUri = dataUri;
        this.itemType = itemType;
    }

    /**
     * An item for a resource, playing from dataUri (its content address when null); the resource is
     * also its user object.
     */
    public MediaItem(ResourceDTO resource, String dataUri) {
        this.resourceDTO = resource;
        this.userObject = resource;
        this.title = resource.getTitle();
        this.dataUri = dataUri != null ? dataUri : resource.getContent();
        this.itemType = ResourceDTO.RESOURCE_TYPE_VIDEO.equals(resource.getType()) ? ItemType.VIDEO : ItemType.AUDIO;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public ResourceDTO getResourceDTO() {
        return resourceDTO;
    }

    public void setResourceDTO(ResourceDTO resourceDTO) {
        this.resourceDTO = resourceDTO;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    /**
     * Whether the item plays a file that is on the device.
     */
    public boolean isExistFile() {
        File file = getLocalFile();
        return file != null && file.isFile();
    }

    /**
     * The file dataUri names (a path or a file:// address), or null for a network address.
     */
    public File getLocalFile() {
        if (dataUri == null) {
            return null;
        }
        if (dataUri.startsWith("file://")) {
            String path = Uri.parse(dataUri).getPath();
            return path == null ? null : new File(path);
        }
        if (dataUri.startsWith("/")) {
            return new File(dataUri);
        }
        return null;
    }

    /**
     * Items are the same when they stand for the same resource, else, when neither stands for one with
     * an id, when they play the same data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        Object id = resourceDTO != null ? resourceDTO.getId() : null;
        Object otherId = other.resourceDTO != null ? other.resourceDTO.getId() : null;
        if (id != null || otherId != null) {
            return id != null && id.equals(otherId);
        }
        return dataUri != null ? dataUri.equals(other.dataUri) : other.dataUri == null && title != null
                && title.equals(other.title);
    }

    @Override
    public int hashCode() {
        if (resourceDTO != null && resourceDTO.getId() != null) {
            return resourceDTO.getId().hashCode();
        }
        return dataUri != null ? dataUri.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MediaItem{title='" + title + "', dataUri='" + dataUri + "', type=" + itemType + '}';
    }
}
