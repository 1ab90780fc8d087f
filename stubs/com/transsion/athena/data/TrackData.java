// Stand-in for the maker's com.transsion analytics library: TrackData, written from its callers in
// this project. It keeps the fields of one tracked event in the order they were added.
package com.transsion.athena.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrackData {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public TrackData add(String key, String value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, int value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, long value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, boolean value) {
        values.put(key, value);
        return this;
    }

    /**
     * Read-only view in insertion order; adding the same key again replaces its value in place.
     */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * E.g. {sdk_v=1.0, ad_type=2}.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
