package com.valrevio.kdtk.module;

import com.yt.ytdeep.client.dto.ModuleDTO;

import java.io.Serializable;

/**
 * What a list opened from a recommendation module logs when the user picks something in it: the
 * module (id, name, type), the action logged for the module itself and the action logged for a
 * resource of it (a book, a lesson). Handed to the list screen as the extra "moduleParams".
 */
public class ModuleParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long moduleId;
    private String moduleName;
    private Integer moduleType;
    private int moduleAction;
    private Integer resActionClick;

    /**
     * moduleAction the action logged for the module (0: none); no resource action.
     */
    public ModuleParams(ModuleDTO module, int moduleAction) {
        this(module, moduleAction, 0);
    }

    /**
     * moduleAction the action logged for the module, resActionClick the one logged when a resource
     * of the module is picked (0: none).
     */
    public ModuleParams(ModuleDTO module, int moduleAction, int resActionClick) {
        if (module != null) {
            this.moduleId = module.getId();
            this.moduleName = module.getName();
            this.moduleType = module.getType();
        }
        this.moduleAction = moduleAction;
        this.resActionClick = resActionClick == 0 ? null : Integer.valueOf(resActionClick);
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public Integer getModuleType() {
        return moduleType;
    }

    public int getModuleAction() {
        return moduleAction;
    }

    /**
     * The action logged when a resource of the module is picked; null when there is none.
     */
    public Integer getResActionClick() {
        return resActionClick;
    }

    /**
     * The id of a picked resource as it is logged: the resource's own id (the module's type goes
     * with its name, see getResWithType(String)).
     */
    public Long getResWithType(Long resId) {
        return resId;
    }

    /**
     * The name of a picked resource as it is logged: the module's type and name before it, e.g.
     * "1:每周推荐:语文七年级", so the log tells which kind of module it was picked from.
     */
    public String getResWithType(String resName) {
        StringBuilder logged = new StringBuilder();
        if (moduleType != null) {
            logged.append(moduleType).append(':');
        }
        if (moduleName != null) {
            logged.append(moduleName).append(':');
        }
        return logged.append(resName == null ? "" : resName).toString();
    }
}
