package com.valrevio.diagnosis;

import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The viewing log of the background player, which plays one resource after another: setting
 * another resource than the one viewed ends and stores that viewing first, and starts a new one.
 */
public class DiagnosisLogger extends DiagnosisHelper {

    @Override
    public synchronized void setResourceDTO(ResourceDTO resource, String path, Number fileLength, String md5) {
        Long viewed = getResourceViewLog().getResourceId();
        if (resource != null && viewed != null && !viewed.equals(resource.getId())) {
            markReadyAndCreateNew();
        }
        super.setResourceDTO(resource, path, fileLength, md5);
    }
}
