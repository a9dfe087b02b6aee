/*
 * Holds feature flags and event bindings in memory and refreshes them from the network or a disk
 * cache. fetchAsync runs fetchConfig on a single-thread executor, and fetchConfig picks the
 * network or the cache by the cache timestamp. The parsed result reaches applyResult through the
 * success listener, which also moves expireTime four hours ahead; a failure instead moves
 * expireTime by a growing backoff, and fetchIfExpired skips any fetch before that time.
 * tryLoadCache fills the maps straight from a cache that is fresh enough, without a fetch.
 * setConfigSettings must be called before any method that touches the cache.
 */
package com.ixvonix.lib;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.kikatech.featureconfig.FeatureConfigFetchException;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FeatureConfig {
  static final String TAG = "FC";

  public final static String STICKER_ICON_KEY = "sticker_icon";

  /**
   * Eight hours is the default age past which the cache counts as stale; half of it, four hours,
   * is how long a success or a cache load defers the next fetchIfExpired.
   */
  private static final long SUCCESS_EXPIRE_MS = TimeUnit.HOURS.toMillis(8);
  private static final long HALF_EXPIRE_MS = SUCCESS_EXPIRE_MS / 2;
  /**
   * Base retry delay after a failed fetch, three minutes, which the failure listener multiplies.
   */
  private static final long FAILURE_BACKOFF_MS = TimeUnit.MINUTES.toMillis(3);

  private static FeatureConfig instance;

  /**
   * Failed fetches so far; only the failure listener changes it, wrapping from 21 back to 1.
   */
  private int failureCount = 0;
  /**
   * Wall-clock time in ms before which fetchIfExpired does nothing; starting at 0 makes the first
   * call fetch.
   */
  private long expireTime = 0;
  private FeatureConfigSettings settings;

  private FeatureDiskCache cache;

  // only single thread to do network
  private static final Executor executor = Executors.newSingleThreadExecutor();

  /**
   * Guards configMap and eventMap as a pair, so the getters never read between applyResult's clear
   * and refill.
   */
  private final Object lock = new Object();

  /**
   * Maps a feature name to its item, and a layout/item pair to the items bound to it; applyResult
   * replaces both together.
   */
  private ConcurrentMap<String, FeatureResult.AbTestItem> configMap = new ConcurrentHashMap<>();
  private ConcurrentMap<FeatureResult.EventKey, Set<FeatureResult.AbTestItem>> eventMap = new ConcurrentHashMap<>();

  public static FeatureConfig getInstance() {
    synchronized (FeatureConfig.class) {
      if (instance == null) {
        instance = new FeatureConfig();
      }
    }
    return instance;
  }

  /**
   * Must be called before getCache, which reads this field directly.
   */
  public void setConfigSettings(FeatureConfigSettings configSettings) {
    settings = configSettings;
  }

  synchronized FeatureConfigSettings getConfigSettings() {
    if (settings == null) {
      throw new NullPointerException("Please call setConfigSettings first!");
    }
    return settings;
  }

  /**
   * Fetches with the eight-hour cache age unless the last success or failure set a later
   * expireTime.
   */
  public void fetchIfExpired() {
    if (System.currentTimeMillis() < expireTime) {
      return;
    }
    fetchDefault();
  }

  public Task<FeatureResult> fetchAsync(long maxAge) {
    // The single-thread executor runs fetches one after another; listeners added without an
    // executor run on the main thread, which matches applyResult's @UiThread.
    return Tasks.call(executor, new Callable<FeatureResult>() {
      @Override
      public FeatureResult call() throws Exception {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "get config start!");
        }

          // A null result, which comes from empty data, still counts as success, and applyResult
          // then leaves both maps empty.
          return fetchConfig(maxAge);
      }
    }).addOnSuccessListener(new OnSuccessListener<FeatureResult>() {
      @Override
      public void onSuccess(FeatureResult featureResult) {
        expireTime = System.currentTimeMillis() + HALF_EXPIRE_MS;
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "get config OnSuccessListener write to memory");
        }
        applyResult(featureResult);
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception exception) {
        // Backoff: counts 1 to 3 give 3 minutes, 4 gives 3 × 2 = 6, and 20 gives 3 × 18 = 54; the
        // 21st failure resets the count to 1 and the delay to 3 minutes.
        failureCount = failureCount + 1;
        if (failureCount > 20) {
          failureCount = 1;
        }
        expireTime = System.currentTimeMillis() + FAILURE_BACKOFF_MS * (failureCount > 3 ? failureCount - 2 : 1);

        if (Log.isLoggable(TAG, Log.ERROR)) {
          Log.e(TAG, "get config failed", exception);
        }
      }
    });
  }

  /**
   * False when the cache is older than maxAge, empty, or fails to parse; the parse exception is
   * swallowed here.
   */
  public boolean tryLoadCache(long maxAge) {
    boolean hasCache = false;
    try {
      hasCache = loadCacheIfFresh(maxAge);
    } catch (FeatureConfigFetchException e) {
      // no op
    }
    return hasCache;
  }

  public Task<FeatureResult> fetchDefault() {
    return fetchAsync(SUCCESS_EXPIRE_MS);
  }

  public boolean tryLoadCacheDefault() {
    return tryLoadCache(SUCCESS_EXPIRE_MS);
  }

  /**
   * Created lazily from the settings' cache directory, so setConfigSettings must have run.
   */
  FeatureDiskCache getCache() {
    if (cache == null) {
      cache = new FeatureDiskCache(settings.getCacheDir());
    }
    return cache;
  }

  /**
   * Looks up with a fresh key, which works because EventKey compares by value; returns null when
   * no event matches.
   */
  public Set<FeatureResult.AbTestItem> getEvents(String layout, String item) {
    FeatureResult.EventKey eventKey = new FeatureResult.EventKey();
    eventKey.item = item;
    eventKey.layout = layout;

    return eventMap.get(eventKey);
  }

  public boolean getBoolean(String key, boolean defValue) {
    synchronized (lock) {

      if (configMap.containsKey(key)) {
        FeatureResult.AbTestItem abTestItem = configMap.get(key);
        String valueStr = abTestItem.value;
        if (valueStr != null) {
          try {
            // Boolean.parseBoolean does not throw: any value except a case-insensitive "true",
            // such as "yes", returns false rather than defValue.
            return Boolean.parseBoolean(valueStr);
          } catch (Exception e) {
            if (Log.isLoggable(FeatureConfig.TAG, Log.ERROR)) {
              Log.e(FeatureConfig.TAG, "getBoolean convert value failed!", e);
            }
          }
        }
      }

      return defValue;
    }
  }

  public int getInt(String key, int defValue) {
    synchronized (lock) {

      // A value that does not parse, such as "1.5", is logged and defValue is returned; a key
      // stored with a null value also yields defValue.
      if (configMap.containsKey(key)) {
        FeatureResult.AbTestItem abTestItem = configMap.get(key);
        String valueStr = abTestItem.value;
        if (valueStr != null) {
          try {
            return Integer.parseInt(valueStr);
          } catch (Exception e) {
            if (Log.isLoggable(FeatureConfig.TAG, Log.ERROR)) {
              Log.e(FeatureConfig.TAG, "getInt convert value failed!", e);
            }
          }
        }
      }

      return defValue;
    }
  }

  /**
   * True even for a key whose value is null, for which the getters still return their default.
   */
  public boolean hasKey(String key) {
    return configMap.containsKey(key);
  }

  public String getString(String key, String defValue) {
    synchronized (lock) {
      if (configMap.containsKey(key)) {
        String valueStr = configMap.get(key).value;
        if (valueStr != null) {
          return valueStr;
        }
      }

      return defValue;
    }
  }

  /**
   * Returns a boxed Long, as getFloat and getDouble box their results.
   */
  public Long getLong(String key, long defValue) {
    synchronized (lock) {
      if (configMap.containsKey(key)) {
        FeatureResult.AbTestItem abTestItem = configMap.get(key);
        String valueStr = abTestItem.value;
        if (valueStr != null) {
          try {
            return Long.parseLong(valueStr);
          } catch (Exception e) {
            if (Log.isLoggable(FeatureConfig.TAG, Log.ERROR)) {
              Log.e(FeatureConfig.TAG, "getLong convert value failed!", e);
            }
          }
        }
      }

      return defValue;
    }
  }

  public Float getFloat(String key, float defValue) {
    synchronized (lock) {
      if (configMap.containsKey(key)) {
        FeatureResult.AbTestItem abTestItem = configMap.get(key);
        String valueStr = abTestItem.value;
        if (valueStr != null) {
          try {
            return Float.parseFloat(valueStr);
          } catch (Exception e) {
            if (Log.isLoggable(FeatureConfig.TAG, Log.ERROR)) {
              Log.e(FeatureConfig.TAG, "getFloat convert value failed!", e);
            }
          }
        }
      }

      return defValue;
    }
  }

  public Double getDouble(String key, double defValue) {
    synchronized (lock) {
      if (configMap.containsKey(key)) {
        FeatureResult.AbTestItem abTestItem = configMap.get(key);
        String valueStr = abTestItem.value;
        if (valueStr != null) {
          try {
            return Double.parseDouble(valueStr);
          } catch (Exception e) {
            if (Log.isLoggable(FeatureConfig.TAG, Log.ERROR)) {
              Log.e(FeatureConfig.TAG, "getDouble convert value failed!", e);
            }
          }
        }
      }

      return defValue;
    }
  }

  /**
   * Clears before filling, so a null result or one with no entries empties both maps; holding the
   * lock keeps the getters from seeing the gap.
   */
  @UiThread
  void applyResult(FeatureResult featureResult) {
    synchronized (lock) {
      configMap.clear();
      eventMap.clear();
      if (featureResult != null) {
        if (featureResult.abTests != null && featureResult.abTests.size() > 0) {
          configMap.putAll(featureResult.abTests);
        }

        if (featureResult.events != null && featureResult.events.size() > 0) {
          eventMap.putAll(featureResult.events);
        }
      }
    }
  }

  @UiThread
  synchronized private boolean loadCacheIfFresh(long maxAge) throws FeatureConfigFetchException {
    // Stale when the stored timestamp plus maxAge is already past: for content written at T with
    // maxAge eight hours, a call at T + 9h returns false without reading the content.
    if (getCache().readTimestamp() + maxAge < System.currentTimeMillis()) {
      return false;
    }

    String data = getCache().readContent();
    FeatureResult featureResult = null;
    if (!TextUtils.isEmpty(data)) {
      // Invalid JSON throws FeatureConfigFetchException, which tryLoadCache turns into false.
      featureResult = FeatureResult.fromJsonString(data);
    }

    // Only a parsed result moves expireTime four hours on and replaces the maps; an empty file
    // leaves both untouched.
    if (featureResult != null) {
      expireTime = System.currentTimeMillis() + HALF_EXPIRE_MS;
      applyResult(featureResult);
      return true;
    }
    return false;
  }

  /**
   * Uses the network only when the cache is older than cacheExpiration. Only non-empty responses
   * are written to the cache, and an empty response returns null. The cache write takes the
   * instance lock, so loadCacheIfFresh never reads a half-written file; the network request holds
   * no lock, so a main-thread cache load does not wait for it.
   */
  @WorkerThread
  FeatureResult fetchConfig(long cacheExpiration) throws FeatureConfigFetchException, IOException {
    // get feature list
    String data;
    // Uses the same staleness test as loadCacheIfFresh: past cacheExpiration the request goes to
    // the network, otherwise the cached text is reused without a request.
    if (getCache().readTimestamp() + cacheExpiration < System.currentTimeMillis()) { // fetch from web and write to file
      long now = System.currentTimeMillis();
      if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
        Log.v(FeatureConfig.TAG, "read feature config from remote start!");
      }
      // Any exception from the request propagates out of the task, so fetchAsync's failure
      // listener handles it.
      data = FeatureConfigRequest.fetchFeatureList();
      if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
        Log.v(FeatureConfig.TAG, String.format("read feature config from remote end! cost %1$sms result[%2$s]",
                String.valueOf(System.currentTimeMillis() - now),
                TextUtils.isEmpty(data) ? "empty" : "done"));
      }

      if (!TextUtils.isEmpty(data)) {
        now = System.currentTimeMillis();
        if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
          Log.v(FeatureConfig.TAG, "write feature config to cache start!");
        }
        boolean result;
        synchronized (this) {
          result = getCache().writeContentNow(data);
        }
        if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
          Log.v(FeatureConfig.TAG, String.format("write feature config to cache end! cost %1$sms result[%2$s]",
                  String.valueOf(System.currentTimeMillis() - now),
                  String.valueOf(result)));
        }
      }

    } else {
      long now = System.currentTimeMillis();
      if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
        Log.v(FeatureConfig.TAG, "read feature config from cache start!");
      }
      // Cache path: the content is returned as it is, and the timestamp is not rewritten.
      data = getCache().readContent();
      if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
        Log.v(FeatureConfig.TAG, String.format("read feature config from cache end! cost %1$sms result[%2$s]",
                String.valueOf(System.currentTimeMillis() - now),
                TextUtils.isEmpty(data) ? "empty" : "done"));
      }
    }

    FeatureResult featureResult = null;
    if (!TextUtils.isEmpty(data)) {
      // Unparsable text throws FeatureConfigFetchException, which also ends in the failure
      // listener.
      featureResult = FeatureResult.fromJsonString(data);
    }

    if (Log.isLoggable(FeatureConfig.TAG, Log.VERBOSE)) {
      Log.v(FeatureConfig.TAG, String.format("Feature config is %n\t %1$s",
              featureResult != null ? featureResult.toString():"None"));
    }

    return featureResult;
  }

  /**
   * Deletes the disk cache only; the in-memory maps and expireTime stay as they are.
   */
  public void clearCache() {
    getCache().clear();
  }
}
