/*
 * Attach handler that stamps each request's ParamMap with "_tid" and "_pid" values taken from two
 * overridable getters, both of which return null here.
 */
package com.valrevio.base.sdk.service;

import com.valrevio.base.net.ParamMap;
import com.valrevio.base.sdk.RPCattachHandler;

public class DefaultRPCAttachHandler implements RPCattachHandler {

    /**
     * Returns true unconditionally; both keys are put even when the getters return null.
     */
    @Override
    public boolean doHandler(String action, ParamMap paramMap) {
        paramMap.put("_tid", this.getSessionId());
        paramMap.put("_pid", this.getPhoneUUId());
        return true;
    }

    protected String getSessionId() {
        return null;
    }

    protected String getPhoneUUId() {
        return null;
    }
}
