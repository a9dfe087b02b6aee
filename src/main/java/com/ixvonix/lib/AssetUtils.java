/*
 * Reads text through FileUtils.readFile and turns its null result into an IOException naming the
 * path.
 */
package com.ixvonix.lib;

import android.content.Context;

import java.io.IOException;

public class AssetUtils {

    /**
     * The asset's text.
     */
    public static String readAsset(Context context, String path) throws IOException {
        String text = FileUtils.readFile(context, path);
        if (text == null) {
            throw new IOException("no asset " + path);
        }
        return text;
    }
}
