// Stand-in for Google Play services' Wearable DataMap, written for this app: string and long
// values by key, backed by a plain map.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only string and long values, where the library's DataMap also stores ints, booleans,
 * arrays, assets and more.
 */
public final class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** null when absent or not a string. */
    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** 0 when absent or not a long. */
    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : 0L;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return new HashSet<>(values.keySet());
    }

    DataMap copy() {
        DataMap c = new DataMap();
        c.values.putAll(values);
        return c;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
