package com.taltevel.ads.track.business;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A business record sent under its category. toHashMap gives its properties as text, the way the
 * event uploader stores them.
 */
public abstract class BaseRecord {
    String eventTime;
    String category;
    boolean effective;

    public abstract String getCategory();

    public String getEventTime() {
        return eventTime;
    }

    public Map<String, String> toHashMap() {
        Map<String, String> map;
        try {
            // The round trip through JSON text turns every property into a string; a number 5
            // becomes "5".
            map = JSON.parseObject(JSON.toJSONString(this), new TypeReference<Map<String, String>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the record is sent as an empty map rather than throwing.
            map = new HashMap<>();
        }
        return map;
    }
}
