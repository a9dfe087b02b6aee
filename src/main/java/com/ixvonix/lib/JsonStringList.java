/*
 * Converts a list of strings to JSON array text and back.
 */
package com.ixvonix.lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonStringList {
    public List<String> values;

    public String toJson() {
        JSONArray jsonArray = new JSONArray();
        // values must be set first; each string becomes one array element, in the same order.
        for (String value : values) {
            jsonArray.put(value);
        }
        return jsonArray.toString();
    }

    public static JsonStringList fromJson(String jsonArrayStr) {
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            JsonStringList jsonStringList = new JsonStringList();

            jsonStringList.values = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-string elements are kept as their text, so the number 5 becomes "5" and a
                // nested array becomes its JSON form.
                jsonStringList.values.add(jsonArray.get(i).toString());
            }
            return jsonStringList;
        } catch (JSONException e) {

        }
        // Text that is not a JSON array yields null instead of an exception.
        return null;
    }
}
