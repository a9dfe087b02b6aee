/*
 * Collects named string values for an event in insertion order; putString returns the same Extras
 * so calls can be chained.
 */
package com.ixvonix.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event extras: named values sent with an Analytics event.
 */
public class TrackManager {

    public static class Extras {
        /**
         * A repeated key replaces its value but keeps its first position.
         */
        final Map<String, String> values = new LinkedHashMap<>();

        public Extras putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
