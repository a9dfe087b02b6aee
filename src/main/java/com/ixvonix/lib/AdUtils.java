/*
 * Two static helpers for ad requests. One picks the freshest last-known location from the enabled
 * providers. The other signs an OXRequest by reading its instance fields through reflection,
 * sorting them by name and hashing the joined text with a secret.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import kk.octopusx.OXRequest;

public class AdUtils {

    /**
     * The last known location from any provider, or null without a location permission.
     */
    @SuppressWarnings("MissingPermission")
    public static Location getLocation(Context context) {
        // Without the coarse-location grant the method returns before it touches LocationManager,
        // whose reads would throw SecurityException.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked; with none, or none holding a fix, the result stays
        // null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newest fix wins: a network fix timed 2000 beats a GPS fix timed 1000.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * The request's signature: MD5, in hex, of its set fields as "name=value" joined by '&' in
     * name order, followed by the secret.
     */
    public static String sign(OXRequest request, String secret) {
        // TreeMap keeps the keys in name order, so the signed text does not depend on the order
        // getDeclaredFields happens to return.
        Map<String, Object> fields = new TreeMap<>();
        for (Field field : OXRequest.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Needed to read private fields; without it field.get throws IllegalAccessException.
            field.setAccessible(true);
            try {
                Object value = field.get(request);
                // Null fields are dropped entirely, so an unset field adds neither "name=" nor an
                // '&'.
                if (value != null) {
                    fields.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values go through their string form; fields a="x" and n=3 with secret "s" give
            // "a=x&n=3s", because the secret follows with no separator.
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Each digest byte becomes two lowercase hex digits, negatives included (byte -1
                // gives "ff"), so the 16-byte MD5 digest yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
