package com.valrevio.kit;

import android.content.Intent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands objects to a screen through its intent without making them parcelable: the object is kept
 * here under a key, and the intent carries the key under the parameter's name. The screen takes the
 * object and notes the key, and lets the objects go when it is destroyed.
 */
public class YKParamUtil {

    private static final Map<Long, Object> PARAMS = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong NEXT_KEY = new AtomicLong(1);

    private YKParamUtil() {
    }

    public static void putParam(Intent intent, String name, Object value) {
        long key = NEXT_KEY.getAndIncrement();
        PARAMS.put(key, value);
        intent.putExtra(name, key);
    }

    /**
     * The object the intent hands over under the name (its key goes into keys), or the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Intent intent, Set<Long> keys, String name, T defaultValue) {
        long key = intent == null ? -1 : intent.getLongExtra(name, -1);
        Object value = PARAMS.get(key);
        if (value == null) {
            return defaultValue;
        }
        keys.add(key);
        return (T) value;
    }

    public static void destoryParam(Set<Long> keys) {
        for (Long key : keys) {
            PARAMS.remove(key);
        }
        keys.clear();
    }
}
