package com.ixvonix.lib;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Supplies FeatureConfig with device, app and network settings. FeatureConfig.getConfigSettings
 * throws until one has been set.
 */
public interface FeatureConfigSettings {
  /**
   * Gets the device id.
   */
  String getDeviceId();

  /**
   * Gets locale language
   */
  String getLocale();

  /**
   * Gets the app id.
   */
  String getAppKey();

  /**
   * Gets the app version code.
   */
  int getVersionCode();

  /**
   * Gets the HTTP timeout in seconds.
   */
  int getTimeoutSeconds();

  /**
   * Gets the number of retries to make when fetching config data.
   */
  int getRetryCount();

  /**
   * Gets the directory for caching configs.
   */
  File getCacheDir();

  /**
   * Gets the HTTP client.
   */
  OkHttpClient getHttpClient();

  boolean isDebug();

  /**
   * True to fetch from the development server.
   */
  boolean isDevMode();

  /**
   * Gets the days since the app was installed.
   */
  long getInstallAge();
}
