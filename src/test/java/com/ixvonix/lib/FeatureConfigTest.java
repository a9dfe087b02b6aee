/*
 * Tests FeatureConfig, ConfigUtils, SettingsUtils and SharedPrefs against a LocalServer that
 * serves files from stubs/data. setUp points the feature URL at that server and waits for the
 * fetch the app queued at start. It then clears the expiry, the failure count, the disk cache and
 * the applied result, so each test starts with no values. Fetches return Tasks that complete off
 * the main thread and notify on the main looper, so tests poll and idle through await before
 * reading results.
 */
package com.ixvonix.lib;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.ixvonix.stubserver.LocalServer;
import com.kikatech.featureconfig.FeatureConfigFetchException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {
    /**
     * A key and value that the stub feature list serves; the tests check config reads against
     * them.
     */
    private static final String SERVED_KEY = "banner_ad_unit_id_interstitial";
    private static final String SERVED_VALUE = "ca-app-pub-0000000000000000/3000000002";
    private Application app;
    private LocalServer server;
    private FeatureConfig config;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; baseUrl is joined to paths with no slash
        // between, so it ends in one.
        server = LocalServer.start(new File("stubs/data"), 0);
        SettingsUtils.putString(app, AppFeatureConfigSettings.KEY_FEATURE_URL, server.baseUrl() + "v1/utils/feature_list");
        config = FeatureConfig.getInstance();
        // The app's own start queued a fetch; it ends before this test's state is set.
        final CountDownLatch drained = new CountDownLatch(1);
        ((Executor) Statics.get(FeatureConfig.class, "executor")).execute(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        // The latch drops when the executor runs the posted runnable; the assertion fails the test
        // if that takes more than 10 seconds.
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        // The short sleep and idle let the finished fetch's main-thread callbacks run before the
        // fields below are reset, so those callbacks cannot overwrite the reset.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Direct fetches in the tests use customBaseUrl; one test swaps it for a slow server.
        FeatureConfigRequest.customBaseUrl = server.baseUrl() + "v1/utils/feature_list";
        // expireTime 0 marks the config as already expired and failureCount 0 resets the back-off;
        // clearCache and applyResult(null) then remove the stored and in-memory values.
        Statics.setField(config, "expireTime", 0L);
        Statics.setField(config, "failureCount", 0);
        config.clearCache();
        config.applyResult(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Task<?> task) throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 seconds, idling the main looper each round; it
        // returns even if the task never completes and leaves the failure to the assertions.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The task's listeners are posted to the main thread as it completes.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long expiresIn() throws Exception {
        java.lang.reflect.Field field = FeatureConfig.class.getDeclaredField("expireTime");
        field.setAccessible(true);
        // Milliseconds until the private expireTime, read by reflection; negative once that time
        // has passed.
        return (Long) field.get(config) - System.currentTimeMillis();
    }

    @Test
    public void theStartFetchesTheFeatureListAndConfigValuesComeFromIt() throws Exception {
        AppFeatureConfigSettings.setUp(app);
        // The start fetch runs in the background, so this waits until the key appears, for up to
        // about 5 seconds.
        for (int i = 0; i < 500 && !config.hasKey(SERVED_KEY); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(SERVED_VALUE, ConfigUtils.getString(app, SERVED_KEY));
        assertEquals(7, config.getInt("splash_timeout_seconds", 0));
        assertEquals(1, config.getEvents("adIns", "load").size());
        assertTrue(config.getCache().readContent().contains(SERVED_KEY));
        // A successful fetch sets the expiry four hours out, which is 14,400,000 ms, checked
        // within one minute.
        assertEquals(4 * 3600000L, expiresIn(), 60000);
    }

    @Test
    public void aFreshCacheIsLoadedWithoutTheNetwork() throws Exception {
        await(config.fetchDefault());
        // Clearing the applied values and stopping the server leaves only the disk cache that the
        // fetch wrote.
        config.applyResult(null);
        server.stop();

        assertTrue(config.tryLoadCacheDefault());
        assertEquals(SERVED_VALUE, config.getString(SERVED_KEY, null));
        // A fetch against the stopped server leaves the cached value in place.
        await(config.fetchDefault());
        assertEquals(SERVED_VALUE, config.getString(SERVED_KEY, null));

        // Rewriting the cache with a timestamp nine hours old makes it stale, so the cache load is
        // refused.
        config.getCache().writeContent(System.currentTimeMillis() - 9 * 3600000L, config.getCache().readContent());
        config.applyResult(null);
        assertFalse(config.tryLoadCacheDefault());
    }

    @Test
    public void aCacheLoadDoesNotWaitForTheNetworkFetch() throws Exception {
        final CountDownLatch requested = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        // A server that holds each request until answer is released or 3 seconds pass, then
        // replies 500 with no body.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requested.countDown();
                try {
                    answer.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        slow.start();
        try {
            FeatureConfigRequest.customBaseUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/feature_list";
            Task<FeatureResult> fetch = config.fetchDefault();
            assertTrue(requested.await(5, TimeUnit.SECONDS));
            long start = System.currentTimeMillis();
            // setUp cleared the cache, so this load returns false, and it must do so in under a
            // second while the fetch is still waiting on the server.
            assertFalse(config.tryLoadCacheDefault());
            assertTrue(System.currentTimeMillis() - start < 1000);
            // Releases the held request, so the fetch fails and the finally block can stop the
            // server.
            answer.countDown();
            await(fetch);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void configReadsTakeTheFeatureValueThenTheResourceThenNothing() throws Exception {
        await(config.fetchDefault());
        assertEquals(SERVED_VALUE, ConfigUtils.getString(app, SERVED_KEY));
        // A key the feature list does not serve comes from the string resource of the same name,
        // and an unknown key gives null.
        assertEquals(app.getString(com.ikeyboard.emoji.samsungemoji.R.string.banner_ad_unit_id_banner), ConfigUtils.getString(app, "banner_ad_unit_id_banner"));
        assertNull(ConfigUtils.getString(app, "no_such_key"));
    }

    @Test
    public void anErrorCodeFailsTheFetchAndFailuresBackOffLonger() throws Exception {
        // The next response carries error code 42, which the failed Task's
        // FeatureConfigFetchException reports; the first failure sets the expiry about three
        // minutes out.
        server.errorCodeNext(42);
        Task<FeatureResult> failed = config.fetchDefault();
        await(failed);
        assertEquals(42, ((FeatureConfigFetchException) failed.getException()).getErrorCode());
        assertEquals(3 * 60000L, expiresIn(), 5000);

        for (int i = 0; i < 3; i++) {
            server.errorCodeNext(42);
            await(config.fetchDefault());
        }
        // After four failures in a row the expiry is about six minutes out, so repeated failures
        // back off longer.
        assertEquals(6 * 60000L, expiresIn(), 5000);
        // The expiry is still minutes away, so this call brings in no value even though the server
        // is up.
        config.fetchIfExpired();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(config.hasKey(SERVED_KEY));
    }

    @Test
    public void typedReadsFallBackOnValuesThatDoNotParse() throws Exception {
        // "many" does not parse as a number, so the numeric reads return their defaults, while
        // getBoolean reads it as false and not as the default; "TRUE" reads as true.
        config.applyResult(FeatureResult.fromJsonString("{\"ab_test\":[{\"feature_name\":\"n\",\"value\":\"many\"},{\"feature_name\":\"b\",\"value\":\"TRUE\"}]}"));
        assertEquals(5, config.getInt("n", 5));
        assertEquals(Long.valueOf(6), config.getLong("n", 6));
        assertEquals(Double.valueOf(1.5), config.getDouble("n", 1.5));
        assertFalse(config.getBoolean("n", true));
        assertTrue(config.getBoolean("b", false));
        try {
            FeatureResult.fromJsonString("not json");
            throw new AssertionError("parsed");
        } catch (FeatureConfigFetchException expected) {
            // Input that is not JSON fails with error code -1.
            assertEquals(-1, expected.getErrorCode());
        }
    }

    @Test
    public void settingsAreCachedAndFallBackToTheDefaultPreferences() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legacy", true).putString("legacy_s", "old").commit();
        // Values that exist only in the default preferences are still found.
        assertTrue(SettingsUtils.getBoolean(app, "legacy", false));
        assertEquals("old", SettingsUtils.getString(app, "legacy_s"));

        SettingsUtils.putBoolean(app, "legacy", false);
        // Writes go to the PREFS_NAME file; a later direct write to that file is not seen, because
        // the value is read from SettingsUtils' cache.
        assertFalse(app.getSharedPreferences(SettingsUtils.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("legacy", true));
        app.getSharedPreferences(SettingsUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("legacy", true).commit();
        assertFalse(SettingsUtils.getBoolean(app, "legacy", true));

        SharedPrefs.setString(app, "s", "v");
        assertEquals("v", SharedPrefs.getString(app, "s", null));
        // SharedPrefs reads also fall back to the default preferences.
        assertEquals("old", SharedPrefs.getString(app, "legacy_s", null));
    }
}
