package com.valrevio.mediator;

import com.valrevio.kdtk.util.UiUtils;

/**
 * Another name for {@link UiUtils}, the same members.
 */
public class ResourceHelper extends UiUtils {

    private ResourceHelper() {
    }
}
