package com.valrevio.zzm.live.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when a live's manager deleted posts (discussion messages or questions): ids is the
 * comma-joined id string sent to the server, e.g. "5,9".
 */
public class DeleteStatusesEvent {

    private final String ids;

    public DeleteStatusesEvent(String ids) {
        this.ids = ids;
    }

    public String getIds() {
        return ids;
    }

    /**
     * The deleted ids; parts that are not numbers are left out.
     */
    public List<Long> getIdList() {
        List<Long> list = new ArrayList<Long>();
        if (ids == null) {
            return list;
        }
        for (String part : ids.split(",")) {
            try {
                list.add(Long.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return list;
    }
}
