/*
 * Parses the config JSON into two lookups: feature name to AbTestItem, and a layout/item EventKey
 * to the set of items that list it. fromJsonString wraps any parse error in
 * FeatureConfigFetchException. fromJson walks the "ab_test" array, skips entries without a feature
 * name, and files each item under every event it lists. EventKey and AbTestItem compare by value,
 * so they work as map keys and set members.
 */
package com.ixvonix.lib;

import android.text.TextUtils;
import android.util.Log;

import com.kikatech.featureconfig.FeatureConfigFetchException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureResult {
  /**
   * Null when "ab_test" is missing or empty; a later entry with the same name replaces the earlier
   * one.
   */
  Map<String, AbTestItem> abTests;

  /**
   * Created only together with abTests, so it is null whenever abTests is null.
   */
  Map<EventKey, Set<AbTestItem>> events;

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("FeatureResult").append("{");
    sb.append("abTest=");
    sb.append(abTests);
    sb.append(", events=");
    sb.append(events);
    sb.append('}');
    return sb.toString();
  }

  static FeatureResult fromJsonString(String jsonString) throws FeatureConfigFetchException {
    try {
      return fromJson(new JSONObject(jsonString));
    } catch (Exception e) {
      // Any exception, including a JSONException from malformed text, is rethrown with only its
      // message.
      throw new FeatureConfigFetchException("json exception," + e.getMessage());
    }
  }

  static FeatureResult fromJson(JSONObject jsonObject) {
    if (jsonObject == null) {
      return null;
    }

    long now = System.currentTimeMillis();

    FeatureResult featureResult = new FeatureResult();
    JSONArray jsonArray = jsonObject.optJSONArray("ab_test");
    if (jsonArray == null || jsonArray.length() == 0) {
      featureResult.abTests = null;
    } else {
      featureResult.abTests = new HashMap<>(jsonArray.length());
      featureResult.events = new HashMap<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject dataObject = jsonArray.optJSONObject(i);
        // Entries with a missing or empty "feature_name" are skipped entirely, their events
        // included.
        String featureName = dataObject.optString("feature_name", null);
        if (!TextUtils.isEmpty(featureName)) {
          AbTestItem abTest = new AbTestItem();
          abTest.value = dataObject.optString("value", null);
          abTest.featureName = featureName;

          featureResult.abTests.put(featureName, abTest);

          JSONArray eventsArray = dataObject.optJSONArray("events");
          if (eventsArray != null && eventsArray.length() > 0) {
            for (int j = 0; j < eventsArray.length(); j++) {
              EventKey eventKey = new EventKey();
              JSONObject eventObject = eventsArray.optJSONObject(j);
              // optString gives "" for a missing field, so an event without "layout" keys on the
              // empty string rather than null.
              eventKey.layout = eventObject.optString("layout");
              eventKey.item = eventObject.optString("item");

              // Items from different features that list the same layout and item end up in one
              // set; items with identical name and value collapse into one member.
              if (featureResult.events.containsKey(eventKey)) {
                featureResult.events.get(eventKey).add(abTest);
              } else {
                Set<AbTestItem> abTestItems = new HashSet<>();
                abTestItems.add(abTest);
                featureResult.events.put(eventKey, abTestItems);
              }
            }
          }
        }
      }
    }

    if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
      Log.v(FeatureConfig.TAG, String.format("FeatureResult fromJson cost %1$sms%n\t%2$s",
              String.valueOf(System.currentTimeMillis() - now), featureResult.toString()));
    }
    return featureResult;
  }

  public static class EventKey {
    String layout;
    String item;

    public String getLayout() {
      return layout;
    }

    public String getItem() {
      return item;
    }

    @Override
    public String toString() {
      return layout + "," + item;
    }

    @Override
    public boolean equals(Object o) {
      // Null-safe on both fields; hashCode mixes the same fields as 31 × layout hash + item hash,
      // so equal keys hash alike.
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      EventKey eventKey = (EventKey) o;

      if (layout != null ? !layout.equals(eventKey.layout) : eventKey.layout != null) return false;
      return item != null ? item.equals(eventKey.item) : eventKey.item == null;
    }

    @Override
    public int hashCode() {
      int result = layout != null ? layout.hashCode() : 0;
      result = 31 * result + (item != null ? item.hashCode() : 0);
      return result;
    }
  }

  public static class AbTestItem {
    String featureName;
    String value;

    public String getFeatureName() {
      return featureName;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return featureName + ":" + value;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      AbTestItem that = (AbTestItem) o;

      // featureName is dereferenced here and in hashCode, so every item needs a non-null name,
      // which fromJson ensures.
      if (!featureName.equals(that.featureName)) return false;
      return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
      int result = featureName.hashCode();
      result = 31 * result + (value != null ? value.hashCode() : 0);
      return result;
    }
  }
}
