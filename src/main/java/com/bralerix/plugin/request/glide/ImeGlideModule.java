/*
 * Registers a loader factory so that Glide fetches every GlideUrl model as an InputStream through
 * OkHttpDataFetcher. All loaders the factory builds share the single OkHttpClient created at
 * registration. Glide's builder options are left at their defaults.
 */
package com.bralerix.plugin.request.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixvonix.lib.OkHttpDataFetcher;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * The app's Glide setup (manifest meta-data): image URLs are fetched over OkHttp.
 */
public class ImeGlideModule implements GlideModule {

    /**
     * Empty, so every cache, pool and decode default from GlideBuilder is kept.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Created once per registration and captured by every fetcher, so all image requests share
        // its connection pool.
        final OkHttpClient client = new OkHttpClient();
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new StreamModelLoader<GlideUrl>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        // A new fetcher per request. The requested width and height are not used,
                        // so the full stream is downloaded.
                        return new OkHttpDataFetcher(client, model);
                    }
                };
            }

            // Nothing to release, since the shared client is not closed here.
            @Override
            public void teardown() {
            }
        });
    }

    /**
     * Leaves Glide's own handling of each result in place.
     */
    public static class BaseRequestListener implements RequestListener<String, GlideDrawable> {
        /**
         * Returning false lets Glide go on to its own error handling for the target, such as an
         * error placeholder.
         */
        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            // Returning false lets Glide set the resource on the target itself.
            return false;
        }
    }
}
