/*
 * Adapts a Glide data fetch to an OkHttp call. loadData builds a request from the GlideUrl's
 * string form and headers, runs it synchronously, and returns the body stream wrapped with the
 * length the response reports. The call is kept in a volatile field so that cancel sees the call
 * set by openStream and can abort it. cleanup closes the stream and response body from the last
 * load, and getId hands Glide the URL's cache key.
 */
package com.ixvonix.lib;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDataFetcher implements DataFetcher {
    private final Call.Factory callFactory;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;
    private volatile Call call;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return openStream(priority);
    }

    public OkHttpDataFetcher(Call.Factory callFactory, GlideUrl url) {
        this.callFactory = callFactory;
        this.url = url;
    }

    public InputStream openStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            // addHeader appends, so a header name that repeats is sent more than once rather than
            // replaced.
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        Response response;
        call = callFactory.newCall(request);
        response = call.execute();
        // The body is stored before the status check, so cleanup can still close it when a failed
        // status throws below.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }
        long contentLength = responseBody.contentLength();
        // The wrapped stream is kept in a field so cleanup can close it along with the body.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        // The volatile field is read once, so the null check and the cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }
}
