package com.valrevio.kdtk;

/**
 * Counts the use of the home page's modules (a recommended block and what is in it): each click
 * goes to the event tracker under its event, with the module's id and name.
 */
public class ModuleStatistics {

    private static final ModuleStatistics INSTANCE = new ModuleStatistics();

    public static ModuleStatistics getInstance() {
        return INSTANCE;
    }

    public void recordModuleClick(int event, Long moduleId, String moduleName) {
        EventTracker.getInstance().trackEvent(event, moduleId, moduleName);
    }
}
