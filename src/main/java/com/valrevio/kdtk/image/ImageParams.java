package com.valrevio.kdtk.image;

import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the image viewer (ImageScanActivity, extra "img_params") shows: a list of images (addresses
 * or files) and the one to start at, the resource they belong to (for the viewing log), and whether
 * a tap on an image closes the viewer.
 */
public class ImageParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String current;
    private final ArrayList<String> images;
    private ResourceDTO resourceDTO;
    private boolean clickClose = true;

    public ImageParams(String current, List<String> images) {
        this.current = current;
        this.images = images == null ? new ArrayList<String>() : new ArrayList<String>(images);
        if (this.images.isEmpty() && current != null) {
            this.images.add(current);
        }
    }

    public String getCurrent() {
        return current;
    }

    public List<String> getImages() {
        return images;
    }

    public ResourceDTO getResourceDTO() {
        return resourceDTO;
    }

    public void setResourceDTO(ResourceDTO resourceDTO) {
        this.resourceDTO = resourceDTO;
    }

    public boolean isClickClose() {
        return clickClose;
    }

    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }
}
