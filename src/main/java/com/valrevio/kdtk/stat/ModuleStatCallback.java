package com.valrevio.kdtk.stat;

import com.valrevio.kdtk.ModuleStatistics;
import com.yt.ytdeep.client.dto.ModuleDTO;

import java.io.Serializable;

/**
 * Handed to a screen opened from a module, so that what is clicked there counts for the module.
 */
public class ModuleStatCallback implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long moduleId;
    private final String moduleName;
    private final int event;

    public ModuleStatCallback(ModuleDTO module, int event) {
        this.moduleId = module.getId();
        this.moduleName = module.getName();
        this.event = event;
    }

    public void onModuleClick() {
        ModuleStatistics.getInstance().recordModuleClick(event, moduleId, moduleName);
    }
}
