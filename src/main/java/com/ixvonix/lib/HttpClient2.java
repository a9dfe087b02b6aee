/*
 * Performs a blocking HTTP GET and returns the whole response body as a string. It sends locale
 * and user-agent headers, and turns any failure, including a status outside the 2xx range, into a
 * RuntimeException whose message names the URL.
 */
package com.ixvonix.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class HttpClient2 {
    /**
     * Blocks for up to 10 s to connect and 10 s per read, so it cannot run on Android's main
     * thread. The context is used only for the User-Agent lookup.
     */
    public static String fetchUrl(String url, Context context) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            DebugLog.trace();
            connection = (HttpURLConnection) (new URL(url).openConnection());
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            connection.setRequestProperty("User-Agent", UserAgentUtils.getUserAgent(context));
            int code = connection.getResponseCode();
            // A 204 passes, while a 304 or 404 throws here. The catch below wraps this exception
            // again, so its text ends up after the URL in the final message.
            if (code < 200 || code >= 300) {
                throw new RuntimeException("responseCode is not 200 ... " + connection.getResponseCode());
            } else {
                inputStream = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                // Copies the body in 128-byte chunks until read returns -1 at the end of the
                // stream.
                byte data[] = new byte[128];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                DebugLog.log(outputStream.toString());
                // toString() decodes the collected bytes with the platform default charset, and
                // each call builds a new string.
                return outputStream.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException("doGetUrl: " + url + "\n" + "response has Exception: " + e.getMessage());
        } finally {
            // Runs on success and on failure alike. Either stream may still be null if the failure
            // came before it was opened.
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(outputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
