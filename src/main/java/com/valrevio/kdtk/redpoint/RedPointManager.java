package com.valrevio.kdtk.redpoint;

import com.valrevio.kdtk.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The red points of the older screens (points named like "QA_MY_WT", "SYS_KT", "QR_VIDEO", each
 * optionally narrowed by an id). The counts live in the app's red point store
 * (com.valrevio.valnevel.redpoint.RedPointManager), for the signed-in user, the id kept there as
 * the data "id".
 */
public class RedPointManager {

    private static final RedPointManager INSTANCE = new RedPointManager();

    private RedPointManager() {
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> data(Long id) {
        if (id == null) {
            return null;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", String.valueOf(id));
        return data;
    }

    private static com.valrevio.valnevel.redpoint.RedPointManager store() {
        return com.valrevio.valnevel.redpoint.RedPointManager.getInstance();
    }

    /**
     * The signed-in user's point of that name (and id, may be null), with its current count.
     */
    public RedPoint getPoint(String name, Long id) {
        int count = store().showRedPoint(name, UserManager.getInstance().getUserId(), data(id));
        return new RedPoint(name, id, count);
    }

    /**
     * Everything on the point was seen: its count goes to zero.
     */
    public void clearCount(RedPoint point) {
        if (point == null) {
            return;
        }
        clearCount(point.getName(), point.getId());
        point.setCount(0);
    }

    public void clearCount(String name, Long id) {
        Long userId = UserManager.getInstance().getUserId();
        Map<String, String> data = data(id);
        int count = store().showRedPoint(name, userId, data);
        for (int i = 0; i < count; i++) {
            store().reduceRedPoint(name, userId, data);
        }
    }
}
