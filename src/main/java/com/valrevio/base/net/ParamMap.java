/*
 * Builds request parameters fluently; put drops null or empty values and returns the same ParamMap
 * for chaining.
 */
package com.valrevio.base.net;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {
    private Map<String, String> data = new HashMap<String, String>();

    public ParamMap() {

    }

    public ParamMap put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            data.put(key, value);
        }
        return this;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Null or empty maps are ignored; unlike put, entries with empty values are copied as they
     * are.
     */
    public void putAll(Map<String, String> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        data.putAll(datas);
    }

}
