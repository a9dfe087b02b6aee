/*
 * Opens store pages and apps through explicit intents, and falls back to a browser view when the
 * store activity can't start. It also builds store detail URLs that carry a referrer and a random
 * 22-character alphanumeric suffix. Every launch adds NEW_TASK, and failures become a false return
 * or silence instead of an exception.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

public class PlayStoreUtils {
    private static final Uri MARKET_DETAILS_URI = Uri.parse("market://details?id=");

    /**
     * Tries the store app's browser activity directly. Any exception, such as a missing activity,
     * falls through to openInBrowser with the same uri, so the result is false only if both
     * attempts fail.
     */
    public static boolean openPlayStore(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName("com.android.vending",
                    "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return openInBrowser(context, uri);
    }

    public static final String HILOCKER_PACKAGE = "com.hilocker";

    /**
     * A null context or empty pkg is ignored. Any exception from starting the launch intent is
     * swallowed, so the caller gets no signal of failure.
     */
    public static void launchPackage(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkg));
            } catch (Exception e) {
            }
        }
    }

    public static boolean openInBrowser(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String buildPlayStoreUrl(@NonNull String pkgName, String product) {
        // The utm values are percent-encoded (%3D for =, %26 for &) so they stay inside the one
        // referrer parameter. product is inserted as given.
        final String PURCHASE_DEFAULT_PARAMS = "&referrer=utm_source%3D" + product + "%26utm_medium%3Dorganic%26utm_term%3Dwallpaper+locker&pcampaignid=APPU_1_";
        return "https://play.google.com/store/apps/details?id=" + pkgName + PURCHASE_DEFAULT_PARAMS + generateRandomString(22);
    }

    /**
     * Holds 62 bytes: a to z at 0 to 25, A to Z at 26 to 51, and 0 to 9 at 52 to 61.
     */
    static ArrayList<Byte> ALPHANUMERIC_CHARS = new ArrayList<Byte>() {{
        for (byte i = 'a'; i <= 'z'; i++) {
            add(i);
        }
        for (byte i = 'A'; i <= 'Z'; i++) {
            add(i);
        }
        for (byte i = '0'; i <= '9'; i++) {
            add(i);
        }
    }
    };

    private static String generateRandomString(int stringLen) {
        Random random = new Random();
        String s = "";
        byte[] b = new byte[1];
        for (int i = 0; i < stringLen; i++) {
            // nextInt(62) matches the table size: 0 gives 'a', 26 gives 'A' and 52 gives '0'.
            int n = random.nextInt(62);
            if (n >= ALPHANUMERIC_CHARS.size()) {
                n = 0;
            }
            b[0] = ALPHANUMERIC_CHARS.get(n);
            // Each byte is an ASCII letter or digit, so decoding it yields that same character.
            s += new String(b);
        }
        return s;
    }
}
