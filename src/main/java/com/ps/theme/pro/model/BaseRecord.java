package com.ps.theme.pro.model;

import java.util.Map;

/**
 * A record that can be sent as a map of string values.
 */
public abstract class BaseRecord {

    /**
     * Every value is a string, keyed by property name.
     */
    public abstract Map<String, String> toHashMap();
}
