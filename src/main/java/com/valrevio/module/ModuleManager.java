package com.valrevio.module;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's optional modules, one instance each, made when first asked for; null for a module this
 * build cannot make.
 */
public class ModuleManager {

    private static final Map<Class<?>, Object> MODULES = new ConcurrentHashMap<Class<?>, Object>();

    private ModuleManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getModule(Class<T> type) {
        Object module = MODULES.get(type);
        if (module == null) {
            try {
                module = type.newInstance();
            } catch (Exception e) {
                return null;
            }
            MODULES.put(type, module);
        }
        return (T) module;
    }
}
