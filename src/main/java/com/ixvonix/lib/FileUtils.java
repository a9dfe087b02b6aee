/*
 * Reads a bundled asset whole into a string, or returns null when that fails.
 */
package com.ixvonix.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The text of the bundled asset, or null when it can't be read.
     */
    public static String readFile(Context context, String name) {
        // Try-with-resources closes the asset stream on both the return and the exception path. A
        // missing asset raises an IOException and so also yields null.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only once they are all collected, so a multi-byte
            // character split across two 8 KB reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
