/*
 * Converts a byte count to a two-decimal number in KB, MB or GB, stepping by 1024. fromBytes
 * returns the number and the unit separately; formatBytes joins them.
 */
package com.ixvonix.lib;

import java.util.Locale;

public class ByteSize {

  public static final long KILOBYTE = 1024L;
  public static final long MEGABYTE = KILOBYTE * 1024L;
  public static final long GIGABYTE = MEGABYTE * 1024L;

  public String value;
  public String unit;

  public ByteSize(String value, String unit) {
    this.value = value;
    this.unit = unit;
  }

  public static ByteSize fromBytes(long bytes) {
    // Zero and negative counts give empty strings, not "0.00".
    if (bytes <= 0L) {
      return new ByteSize("", "");
    } else if (bytes >= GIGABYTE) {
      // Example: 1,572,864 bytes is at least MEGABYTE, so the MB branch gives 1.5, formatted as
      // "1.50" with unit "MB". The decimal separator follows the default locale.
      String value = String.format(Locale.getDefault(), "%.2f",
          bytes * 1.0f / (1.0f * GIGABYTE));
      return new ByteSize(value, "GB");
    } else if (bytes >= MEGABYTE) {
      String value = String.format(Locale.getDefault(), "%.2f",
          bytes * 1.0f / (1.0f * MEGABYTE));
      return new ByteSize(value, "MB");
    } else {
      // Also covers counts under one kilobyte: 512 bytes gives "0.50" KB.
      String value = String.format(Locale.getDefault(), "%.2f",
          bytes * 1.0f / (1.0f * KILOBYTE));
      return new ByteSize(value, "KB");
    }
  }

  public static String formatBytes(long bytes) {
    if (bytes <= 0L) {
      return "";
    } else if (bytes >= GIGABYTE) {
      return String.format(Locale.getDefault(), "%.2fGB",
          bytes * 1.0f / (1.0f * GIGABYTE));
    } else if (bytes >= MEGABYTE) {
      return String.format(Locale.getDefault(), "%.2fMB",
          bytes * 1.0f / (1.0f * MEGABYTE));
    } else {
      return String.format(Locale.getDefault(), "%.2fKB",
          bytes * 1.0f / (1.0f * KILOBYTE));
    }
  }
}
