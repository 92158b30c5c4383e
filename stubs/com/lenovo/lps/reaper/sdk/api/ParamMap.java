/*
 * Stand-in for the analytics SDK's event parameters (not available here): a plain map.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;

public class ParamMap {
    private final LinkedHashMap<String, String> extras = new LinkedHashMap<String, String>();

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
