package com.valrevio.kdtk.image;

import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an ImageParams for the viewer.
 */
public class ImageParamHelper {

    /**
     * The viewer's images.
     */
    public List<ImageItem> parse(ImageParams params) {
        List<ImageItem> items = new ArrayList<ImageItem>();
        for (String image : params.getImages()) {
            items.add(new ImageItem(image));
        }
        return items;
    }

    /**
     * The index of the image to start at (0 when the current one is not in the list).
     */
    public int getIndex(ImageParams params) {
        int index = params.getImages().indexOf(params.getCurrent());
        return Math.max(0, index);
    }

    public boolean getClickClose(ImageParams params) {
        return params.isClickClose();
    }

    public ResourceDTO getResourceDTO(ImageParams params) {
        return params.getResourceDTO();
    }
}
